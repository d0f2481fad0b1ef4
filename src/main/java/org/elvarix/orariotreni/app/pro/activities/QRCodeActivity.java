/*
 * Shows a code image from a file path with its name and code text, all taken from intent extras,
 * on a brightened screen, and closes at once when no path is given.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.treni_lite.R;

public class QRCodeActivity extends ThemedActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // raise screen brightness
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // 0.9 of full brightness, applied to this window only and set before the content is created.
    params.screenBrightness = 0.9f;
    getWindow().setAttributes(params);

    super.onCreate(savedInstanceState, true);
    setContentView(R.layout.activity_qrcode);

    String path = getIntent().getStringExtra("path");
    // Checked after setContentView, so the layout is inflated even when the activity then
    // finishes.
    if (path == null || path.isEmpty()) {
      finish();
      return;
    }

    TextView tvName = (TextView) findViewById(R.id.tvName);
    TextView tvCode = (TextView) findViewById(R.id.tvCode);
    ImageView ivCode = (ImageView) findViewById(R.id.ivCode);

    // decodeFile returns null when the file cannot be decoded, which leaves the ImageView empty.
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    ivCode.setImageBitmap(bitmap);

    tvName.setText(getIntent().getStringExtra("name"));
    tvCode.setText(getIntent().getStringExtra("code"));
  }
}
