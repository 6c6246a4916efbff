/*
 * Points the image picker at a temporary folder through a system property and checks which files
 * its pick calls hand to the listener. setUp sets the property before any pick. tearDown clears it
 * and calls onDestroy on the shared singleton picker. Results arrive only once the main looper
 * runs, so each test idles it before reading picked.
 */
package com.pizidea.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pizidea.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The picker stand-in hands back the pictures of the folder that the setting names, as the app's pick calls ask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImagePickerFolderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * File names, without the folder, of every item handed to the listener.
     */
    private final List<String> picked = new ArrayList<String>();
    private final AndroidImagePicker.OnImagePickCompleteListener listener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items) {
            for (ImageItem item : items) picked.add(new File(item.path).getName());
        }
    };

    @Before
    public void setUp() {
        System.setProperty(AndroidImagePicker.DIR_PROPERTY, folder.getRoot().getAbsolutePath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(AndroidImagePicker.DIR_PROPERTY);
        AndroidImagePicker.getInstance().onDestroy();
    }

    @Test
    public void multiPickGivesTheFolderPicturesInNameOrderUpToTheLimit() throws Exception {
        folder.newFile("c.png");
        folder.newFile("notes.txt");
        folder.newFile("a.jpg");
        folder.newFile("b.JPEG");
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        picker.setSelectLimit(2);
        // Nothing is delivered until the main looper runs, as the empty check before idling shows.
        picker.pickMulti(activity, true, listener);
        assertEquals("[]", picked.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Of c.png, a.jpg and b.JPEG, name order gives a, b, c, and the limit of 2 drops c.png.
        // notes.txt is left out, while the upper-case JPEG extension still counts.
        assertEquals("[a.jpg, b.JPEG]", picked.toString());

        picked.clear();
        picker.pickSingle(activity, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // A single pick gives only the first picture by name.
        assertEquals("[a.jpg]", picked.toString());
    }

    @Test
    public void aFolderWithoutPicturesIsAUserWhoCancels() throws Exception {
        folder.newFile("notes.txt");
        // With no picture in the folder, picked stays empty, just as when a user cancels.
        AndroidImagePicker.getInstance().pickMulti(activity, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", picked.toString());
    }
}
