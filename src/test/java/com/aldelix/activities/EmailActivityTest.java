/*
 * Checks the email form reached from Contacts. A subject is picked from a list dialog and a
 * message is typed. Up to three photo slots are filled from the camera or the gallery, and each
 * send ends with an alert whose text is returned. The tests cover a plain send, the subject and
 * body checks, a per-photo limit of 3 Mo and a total limit of 10 Mo. The camera and gallery are
 * faked by writing JPEG files and handing results back to the activity.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailActivityTest {

	/**
	 * The alert text after a successful send. When photos were uploaded it gains a second line.
	 */
	private static final String SENT = "Nous avons bien pris en compte votre demande.";

	private EmailActivity email;

	@Before
	public void openFromContacts() {
		TestSupport.forgetFileProviderRoots();
		// Storage read permission is granted before the activity starts, so picking from the
		// gallery is not stopped by a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		TestSupport.login("h8ecrire", "Ecrire108!");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		contacts.findViewById(R.id.imageViewContacterMail).performClick();
		email = TestSupport.next(contacts, EmailActivity.class);
	}

	/** Taps the entry with this text in the list dialog shown last. */
	private static void choose(String entry) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The item is found by its label's index in the dialog's list. A missing label gives -1.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
	}

	private void write(String subject, String message) {
		email.findViewById(R.id.textViewEmailObjet).performClick();
		choose(subject);
		assertEquals("Objet : " + subject, ((TextView) email.findViewById(R.id.textViewEmailObjet)).getText().toString());
		((EditText) email.findViewById(R.id.editTextEmailMessage)).setText(message);
	}

	/** Taps Envoyer once the 3 s in which it ignores repeated taps are over; answers the alert that ends the send. */
	private String send() {
		// Four seconds clear the three-second window even when a photo step has already moved the
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		email.findViewById(R.id.buttonEmailEnvoyer).performClick();
		return TestSupport.awaitAlert();
	}

	/** The camera writes its picture to the address the app gave and answers OK. */
	private void takePhoto(int slot, Bitmap picture) throws IOException {
		// Moves the clock on by a second before tapping the slot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		email.findViewById(slot).performClick();
		choose("Prendre une photo");
		Intent capture = shadowOf(email).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The content URI handed to the camera must point at DCIM/baloo/temp.jpg in the app's
		// external files dir, which is where the picture is written next.
		assertEquals("content://com.aldelix.provider/photos/baloo/temp.jpg", output.toString());
		File shot = new File(email.getExternalFilesDir(Environment.DIRECTORY_DCIM), "baloo/temp.jpg");
		try (OutputStream out = new FileOutputStream(shot)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// A null result intent is what a camera that wrote to EXTRA_OUTPUT returns, so the app
		// must read the file itself.
		shadowOf(email).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** A picture in the device's gallery (its media store), then the gallery's answer when it is picked. */
	private void pickFromGallery(int slot, String name, Bitmap picture) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri media = email.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		// Reads the DATA column to learn which file backs the new media-store row, so the picture
		// bytes can be written there.
		try (Cursor c = email.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		email.findViewById(slot).performClick();
		choose("Choisir dans la galerie");
		Intent pick = shadowOf(email).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer carries the media-store URI as its data, as ACTION_PICK results do.
		shadowOf(email).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
	}

	private static Bitmap noise(int width, int height) {
		// A fixed seed makes the pictures the same on every run. Random pixels compress poorly, so
		// the JPEG size grows with the pixel count.
		Random random = new Random(8);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = random.nextInt() | 0xFF000000;
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void sendsAMessageWithItsSubject() throws IOException {
		write("Changement de situation", "Je change d'adresse le mois prochain.");
		takePhoto(R.id.photoPrev1, noise(200, 150));
		email.findViewById(R.id.photoPrev1).performClick();
		// Deleting the only photo leaves nothing to upload, so the send alert is expected to have
		// no files line.
		choose("Supprimer la photo");

		assertEquals(SENT, send());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(email.isFinishing());
	}

	@Test
	public void refusesAMissingSubjectOrAnEmptyMessage() {
		((EditText) email.findViewById(R.id.editTextEmailMessage)).setText("Bonjour");
		assertEquals("Merci de choisir un objet pour votre mail", send());
		press(AlertDialog.BUTTON_NEUTRAL);

		// A subject with an empty body is refused with its own message.
		write("Autre demande", "");
		assertEquals("Le corps mail ne peut être vide", send());
	}

	@Test
	public void uploadsCameraAndGalleryPhotosThenSendsTheMessage() throws IOException {
		write("Envoi de justificatifs", "Voici mes justificatifs.");
		takePhoto(R.id.photoPrev1, noise(640, 480));
		// A 2000 by 1600 noise JPEG at quality 100 goes over 3 Mo and is refused at once, before
		// any send. The 800 by 600 one is then accepted into the same slot.
		pickFromGallery(R.id.photoPrev2, "IMG_big.jpg", noise(2000, 1600));
		assertEquals("La taille d'une photo ne doit pas dépasser 3 Mo.", TestSupport.alertMessage());
		press(AlertDialog.BUTTON_NEUTRAL);
		pickFromGallery(R.id.photoPrev2, "IMG_small.jpg", noise(800, 600));

		assertEquals(SENT + "\nLes fichiers ont été envoyés avec succès.", send());
	}

	@Test
	public void attachmentsOverTenMegabytesStopTheMessage() throws IOException {
		write("Envoi de justificatifs", "Trois grandes photos.");
		// Each 2000 by 5000 picture stays under the per-photo limit, but three of them go over the
		// 10 Mo total, which stops the send.
		Bitmap large = noise(2000, 5000);
		takePhoto(R.id.photoPrev1, large);
		takePhoto(R.id.photoPrev2, large);
		takePhoto(R.id.photoPrev3, large);

		assertEquals("La taille totale des fichiers sélectionnés ne doit pas dépasser 10 Mo.", send());
	}
}
