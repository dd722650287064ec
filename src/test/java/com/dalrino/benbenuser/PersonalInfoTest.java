/*
 * Edits seed user 8's profile through PersonalInfoActivity and CertificationOwnerActivity. open()
 * starts the page and waits for the nickname, so every read follows the server's answer. Closing
 * the host and opening the page again shows a change was saved, not only displayed. Camera, album
 * and crop are answered through host.outside and host.answer, and takePicture writes a real PNG to
 * the URIs the app hands to those apps.
 */
package com.dalrino.benbenuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.CertificationOwnerActivity;
import com.dalrino.benbenuser.activity.PersonalInfoActivity;
import com.dalrino.benbenuser.custom.ClearEditText;
import com.dalrino.benbenuser.custom.WheelView;
import com.dalrino.benbenuser.util.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Seed user 8 is used here, so that the changes made stay out of other tests' way. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    private final AppHost host = new AppHost();

    @Before
    public void logIn() {
        // Saving the id before each test makes the pages load user 8 with no login.
        GlobalData.getInstance().saveUserId("8");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private PersonalInfoActivity open() {
        PersonalInfoActivity page = host.start(PersonalInfoActivity.class);
        // An empty nickname means the profile has not loaded yet.
        assertTrue(host.waitUntil(3000, () -> !text("nickname").isEmpty()));
        return page;
    }

    @Test
    public void infoShowsSavesWithANewPictureAndReloads() throws IOException {
        open();
        assertEquals("小周", text("nickname"));
        assertEquals("出门靠谱", text("signature"));
        assertEquals("男", text("sex"));
        host.type("nickname", "周周");
        host.type("signature", "准时出发");
        String picture = takePicture();
        host.click("right_btn");
        assertTrue(host.waitUntil(3000, () -> "修改成功".equals(AppHost.toast())));

        // Closing and reopening reloads from the server, so the new values must have been saved.
        host.close();
        open();
        assertEquals("周周", text("nickname"));
        assertEquals("准时出发", text("signature"));
        // The saved head URL ends with the photo's file name, which ties it to the picture taken.
        assertTrue(((String) GlobalData.getInstance().getLoginMessage().get("headUrl")).endsWith(Paths.get(picture).getFileName().toString()));
        ImageView head = host.view("head_portrait");
        // The head image loads asynchronously, hence the wait.
        assertTrue(host.waitUntil(3000, () -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 360));
    }

    @Test
    public void clearedNicknameIsRefused() {
        open();
        ClearEditText nickname = host.view("nickname");
        nickname.requestFocus();
        // Focus shows the clear icon as the right compound drawable, at index 2.
        assertNotNull(nickname.getCompoundDrawables()[2]);
        // An ACTION_UP one pixel from the right edge lands on that icon and clears the text.
        nickname.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, nickname.getWidth() - 1, 1, 0));
        assertEquals("", text("nickname"));
        host.click("right_btn");
        // The empty nickname is refused before any request, and the save button stays enabled for
        // another try.
        assertEquals("昵称不能为空", AppHost.toast());
        assertTrue(host.view("right_btn").isEnabled());
    }

    @Test
    public void sexPickedInTheDialogShowsInTheRow() {
        PersonalInfoActivity page = open();
        host.click("sex");
        // With 男 as the current value, the dialog draws the man option in the theme colour.
        assertEquals(page.getResources().getColor(R.color.color_theme), ((TextView) host.view("tv_man")).getCurrentTextColor());
        host.click("tv_woman");
        // Picking an option closes the dialog.
        assertNull(host.view("tv_man"));
        assertEquals("女", text("sex"));
    }

    @Test
    public void headPictureDialogPicksOrTakesACroppedPicture() throws IOException {
        open();
        host.click("headportrait_layout");
        host.click("photoalbum_btn");
        assertEquals(Intent.ACTION_PICK, host.outside.intent.getAction());
        assertEquals("image/*", host.outside.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image goes straight to a crop intent on the same URI.
        host.answer(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", host.outside.intent.getAction());
        assertEquals(picked, host.outside.intent.getData());
        // A cancelled crop shows the cancel toast but leaves the dialog open, so its own cancel
        // button closes it.
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals("已取消", AppHost.toast());
        host.click("cancle_btn");
        assertNull(host.view("cancle_btn"));

        takePicture();
        // A taken picture closes the dialog without any cancel.
        assertNull(host.view("cancle_btn"));
        ImageView head = host.view("head_portrait");
        assertEquals(360, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    /** Opens the head-picture dialog and takes a photo: the camera and then the crop write start.png. */
    private String takePicture() throws IOException {
        host.click("headportrait_layout");
        host.click("takingpictures_btn");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside.intent.getAction());
        // The app expects the photo at the camera's output URI, so the PNG is written there before
        // RESULT_OK is answered.
        Uri photo = host.outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(photo);
        host.answer(Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", host.outside.intent.getAction());
        assertEquals(photo, host.outside.intent.getData());
        // The crop has its own output URI, which is filled the same way before its answer.
        write((Uri) host.outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        host.answer(Activity.RESULT_OK, null);
        // Returns the camera file's path, whose name the saved head URL should end with.
        return photo.getPath();
    }

    private static void write(Uri file) throws IOException {
        try (InputStream in = PersonalInfoTest.class.getResourceAsStream("/server/static/start.png")) {
            // REPLACE_EXISTING lets the same path be written again on a later picture.
            Files.copy(in, Paths.get(file.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void certificationWithPlateAndCarTypeMakesTheUserAnOwner() {
        open();
        host.click("rl_certification");
        host.type("et_real_name", "周明");
        host.type("et_id_number", "330102199001011234");
        host.type("et_car_number", "12345");
        host.click("tv_car_number_pre");
        WheelView letters = host.view("wv_letter");
        // Waits for the letter wheel to settle on its first letter before dragging.
        assertTrue(host.waitUntil(3000, () -> "A".equals(letters.getSelectedText())));
        drag(host.view("wv_abbreviation"), 2);
        drag(letters, 30);
        host.click("tv_sure");
        // Dragging the region wheel 2 rows and the letter wheel 30 rows gives the prefix shown.
        assertEquals("沪R", text("tv_car_number_pre"));

        host.click("tv_car_type");
        // The car-type list loads four entries, and row 1 is chosen.
        assertTrue(host.waitUntil(3000, () -> ((RecyclerView) host.view("mRecyclerView")).getAdapter().getItemCount() == 4));
        host.item("mRecyclerView", 1);
        assertEquals("专车商务型", text("tv_car_type"));
        host.click("btn_submit");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof PersonalInfoActivity));
        assertEquals("提交成功", AppHost.toast());

        host.close();
        open();
        // After reopening, the certification row is gone and the stored role is "1".
        assertNull(host.view("rl_certification"));
        assertEquals("1", GlobalData.getInstance().getLoginMessage().get("role"));
    }

    /** Drags the wheel up by that many rows (it shows five), then lets go. */
    private void drag(WheelView wheel, int rows) {
        float y = wheel.getHeight() / 2f;
        // One row is a fifth of the wheel's height, so a 500 px wheel dragged 2 rows moves from y
        // = 250 to y = 250 − 2 × 100 = 50.
        float to = y - rows * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
        // The pause lets the wheel settle after release before anything reads it.
        host.waitFor(300);
    }

    @Test
    public void certificationRefusesEmptyFieldsBeforeAnyRequest() {
        host.start(CertificationOwnerActivity.class);
        host.click("btn_submit");
        assertEquals("请输入真实姓名", AppHost.toast());
        host.type("et_real_name", "周明");
        host.type("et_id_number", "330102199001011234");
        host.type("et_car_number", "12345");
        host.click("btn_submit");
        host.waitFor(300);
        // Name, ID and number are filled, but with no plate region the submit is still refused and
        // the page stays open.
        assertEquals("请选择车牌归属地", AppHost.toast());
        assertTrue(host.top() instanceof CertificationOwnerActivity);
    }

    private String text(String id) {
        TextView view = host.view(id);
        // The id is the failure message, so a missing view fails by name instead of with a
        // NullPointerException.
        assertNotNull(id, view);
        return view.getText().toString();
    }
}
