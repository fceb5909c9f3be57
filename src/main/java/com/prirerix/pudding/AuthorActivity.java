/*
 * Edits the author name and avatar and hands the name back to the caller. The name field starts
 * from the incoming "author" extra and falls back to the saved Setting value when that is empty.
 * Tapping the avatar opens a content picker, and the picked image is copied over AppContext's
 * avatar file. Leaving by back or through the toolbar trims the name, saves it to Setting and
 * returns it with RESULT_OK.
 */
package com.prirerix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The author shown on compositions and share cards: the name (kept in Setting) and the avatar
 * (AppContext.getAvatarFile()). Returns RESULT_OK with the extra "author".
 */
public class AuthorActivity extends AppCompatActivity {
    static final int REQUEST_AVATAR = 1;

    public static void start(Activity activity, int requestCode, String author) {
        activity.startActivityForResult(new Intent(activity, AuthorActivity.class).putExtra("author", author), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, String author) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AuthorActivity.class)
                .putExtra("author", author), requestCode);
    }

    EditText nameInput;
    ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        nameInput = findViewById(R.id.author_name);
        String author = getIntent().getStringExtra("author");
        nameInput.setText(TextUtils.isEmpty(author) ? Setting.instance().getAuthor() : author);
        avatarView = findViewById(R.id.author_avatar);
        avatarView.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR));
        showAvatar();
    }

    void showAvatar() {
        // With no avatar file yet, the view keeps whatever its layout shows.
        if (AppContext.getAvatarFile().exists()) {
            // ImageView ignores a URI equal to the one it already shows, so clearing it first
            // forces a reload after the file has been replaced.
            avatarView.setImageURI(null);
            avatarView.setImageURI(Uri.fromFile(AppContext.getAvatarFile()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a content URI leaves the
        // current avatar untouched.
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // REPLACE_EXISTING overwrites the previous avatar file, and try-with-resources
                // closes the picked stream.
                Files.copy(in, AppContext.getAvatarFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Runs only after the copy succeeds, so a failed copy never redraws a partly
                // written file.
                showAvatar();
            } catch (IOException | RuntimeException ignore) {
                // The old avatar stays.
            }
        }
    }

    @Override
    public void onBackPressed() {
        String author = nameInput.getText().toString().trim();
        Setting setting = Setting.instance();
        setting.setAuthor(author);
        setting.save();
        // RESULT_OK is returned even when the name is unchanged or empty.
        setResult(RESULT_OK, new Intent().putExtra("author", author));
        super.onBackPressed();
    }
}
