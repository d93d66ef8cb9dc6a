/*
 * Drives the avatar flow the way the game does. openPickDialog resets the game's PicCut and opens
 * the pick dialog at a file path. choose presses a dialog button and returns the request that
 * followed. Each test then feeds results back with receiveResult and checks the next request the
 * game starts, or the file written. nextCrop checks every crop request in the same way. Media is
 * registered under the media store authority before launch, so the flow has a media store to reach
 * in the test environment.
 */
package com.obbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PicCutTest extends GameTest {

    /** The device's media store, to which Android hands the file the camera is to write. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call by wrapping the path given in arg as a file URI under EXTRA_STREAM.
            // The other operations return empty results.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File picture;
    private ShadowActivity game;

    @Before
    public void openPickDialog() throws Exception {
        // RescueGirl keeps its PicCut for the process; each test starts a new one.
        Field instance = RescueGirl.class.getDeclaredField("PicCutInstance");
        instance.setAccessible(true);
        // A static field is set by passing null as the instance; the game then builds a PicCut for
        // this test's activity.
        instance.set(null, null);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // emptyResultsStartAndWriteNothing checks that this file still does not exist at the end,
        // so the path must be unused when each test starts.
        picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.png");
        game = shadowOf(launch().get());
        RescueGirl.PicCut(picture.getPath());
        // The dialog only exists once the work the game posted to the UI thread has run.
        idle();
    }

    private Intent choose(int button, int requestCode) {
        // The latest dialog is the pick dialog. Positive chooses the gallery and negative the
        // camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        // Taking the next request also removes it, so a later call sees only requests started
        // after this one.
        ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private Intent nextCrop(Uri picked) {
        ShadowActivity.IntentForResult crop = game.getNextStartedActivityForResult();
        assertEquals(405, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The saved picture comes only from the result's data extra, so the crop must be asked to
        // return data.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        return crop.intent;
    }

    @Test
    public void galleryPictureIsCroppedAndSavedAtTheGamesPath() throws Exception {
        Intent pick = choose(DialogInterface.BUTTON_POSITIVE, 403);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image comes back as the result's data URI, and the crop must be on that same
        // URI.
        game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextCrop(picked);

        // Same 150 by 150 size as the crop request. setPicToView saves whatever bitmap is in the
        // data extra.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        game.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(Files.size(picture.toPath()) > 0);
        // Decoding shows that a readable image was written at the game's path, not just some
        // bytes.
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
    }

    @Test
    public void cameraShotIsCropped() throws Exception {
        Intent capture = choose(DialogInterface.BUTTON_NEGATIVE, 404);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shot = Uri.fromFile(picture);
        assertEquals(shot, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Plays the camera's part by writing a byte at the output path. The 404 result carries no
        // intent because the shot is in the file.
        Files.write(picture.toPath(), new byte[] {1});
        game.receiveResult(capture, Activity.RESULT_OK, null);
        nextCrop(shot);
    }

    @Test
    public void emptyResultsStartAndWriteNothing() throws Exception {
        Intent pick = choose(DialogInterface.BUTTON_POSITIVE, 403);
        game.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start no crop.
        assertNull(game.getNextStartedActivityForResult());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A cancelled crop has no data, so nothing is written at the game's path.
        game.receiveResult(nextCrop(picked), Activity.RESULT_CANCELED, null);
        assertFalse(picture.exists());
    }
}
