/*
 * Tests image picking from end to end. Page code 175 or 162 makes the screen start a gallery or
 * camera activity for request code 188. The test returns picked file URIs, and the screen answers
 * the page through onNativeCall, with each image as Base64. Decoding the returned JPEGs checks
 * their widths, and so their order.
 */
package com.qk.plugin.customservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.qk.plugin.customservice.view.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

/** Real decoding, so that a file that is no image fails to decode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickTest extends ChatTestBase {

	@Test
	public void codes175And162StartGalleryAndCameraFor188() throws Exception {
		ChatActivity activity = start();
		// A maxSelectNum above 1 turns on EXTRA_ALLOW_MULTIPLE in the gallery intent.
		page(175, "{\"type\":\"avatar\",\"rate\":\"1\",\"maxSelectNum\":3}");
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(188, gallery.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		page(162, "{\"type\":\"avatar\",\"rate\":\"1\",\"maxSelectNum\":1}");
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(188, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
	}

	/**
	 * Writes a PNG 8 px tall with the given width. The width alone tells the pictures apart after
	 * the round trip.
	 */
	private static Uri image(File dir, String name, int width) throws Exception {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Decodes a Base64 JPEG sent to the page and returns its width.
	 */
	private static int width(String base64) {
		byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
	}

	@Test
	public void pickedImagesReachThePageAsBase64InOrder() throws Exception {
		ChatActivity activity = start();
		page(175, "{\"type\":\"avatar\",\"rate\":\"1\",\"maxSelectNum\":3}");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		File dir = activity.getCacheDir();
		File broken = new File(dir, "broken.jpg");
		// An empty file with an image name, so decoding it fails.
		new FileOutputStream(broken).close();
		ClipData picked = ClipData.newRawUri("", image(dir, "a.png", 16));
		picked.addItem(new ClipData.Item(Uri.fromFile(broken)));
		picked.addItem(new ClipData.Item(image(dir, "b.png", 32)));

		Intent result = new Intent();
		result.setClipData(picked);
		// A cancelled result must send nothing to the page.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastJs());

		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		// The reply may come later, so the test polls up to 200 times at 50 ms, about 10 s, and
		// idles the looper each time.
		for (int i = 0; i < 200 && lastJs() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String js = lastJs();
		// Strips the onNativeCall( prefix and the closing parenthesis to get the JSON argument.
		JSONObject call = new JSONObject(js.substring("onNativeCall(".length(), js.length() - 1));
		assertEquals("selectImage", call.getString("action"));
		assertEquals("avatar", call.getJSONObject("params").getString("type"));
		JSONArray paths = call.getJSONObject("params").getJSONArray("path");
		assertEquals(3, paths.length());
		assertEquals(16, width(paths.getString(0)));
		// The undecodable file keeps its slot as an empty string, so the indexes still match the
		// picked order.
		assertEquals("", paths.getString(1));
		assertEquals(32, width(paths.getString(2)));
	}
}
