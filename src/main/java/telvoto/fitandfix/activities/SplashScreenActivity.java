/*
 * Shows an animated logo through Glide and logs a Base64 SHA digest of each signing certificate of
 * the package. After 4000 ms it opens LoginActivity and finishes itself, and onDestroy drops the
 * pending task if the screen closes first.
 */
package telvoto.fitandfix.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import telvoto.fitandfix.R;
import telvoto.fitandfix.services.AppUtils;

public class SplashScreenActivity extends AppCompatActivity {
    ImageView logoView;
    /**
     * Created when the activity is constructed on the main thread, so the delayed task runs on the
     * main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        logoView = (ImageView) findViewById(R.id.gif);

        // Loading into a GlideDrawableImageViewTarget lets an animated drawable play in the image
        // view instead of showing a single frame.
        GlideDrawableImageViewTarget gifTarget = new GlideDrawableImageViewTarget(logoView);
        Glide.with(this).load(R.drawable.fitfix).into(gifTarget);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AppUtils.applyStatusBarStyle(this);
        }
        try {

            // Requests the signatures of the named package; a name with no installed package lands
            // in NameNotFoundException.
            PackageInfo info = getPackageManager().getPackageInfo("telvoto.fitandfix", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                Log.e("HERE1", "onCreate: ");
                // "SHA" names the SHA-1 digest in standard Java providers. A new digest is created
                // for each signature, so no state carries between certificates.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline to the logged value.
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", keyHash);
                Log.e("HERE12", "onCreate: "+keyHash);
            Log.e("HERE2", "onCreate: ");

            }

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
            Log.e("HERE3", "onCreate: ");

        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
            Log.e("HERE4", "onCreate: ");

        } catch (Exception e) {
            Log.e("exception", e.toString());
            Log.e("HERE5", "onCreate: ");
        }
        AppUtils.logContentSelected(this, "SplashScreenActivity");
        // Opens the login screen after 4000 ms and finishes the splash so Back does not return to
        // it. Closing the splash first cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed login task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
