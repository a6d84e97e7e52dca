/*
 * Edits an email address passed in by the caller and returns the trimmed text of the field as the
 * result. The result is set in onPreFinish with RESULT_OK however the screen is closed.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

/**
 * <p>
 * 修改邮箱
 * </p>
 * 
 * 
 */
public class MyEmailSettingAct extends BaseAct
{
    public static final String KEY_USER_EMAIL = "key_user_email";

    private String email;

    private EditText edtEmail;

    private ImageView ivClear;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_email_set);

        email = getIntent().getStringExtra(KEY_USER_EMAIL);

        edtEmail = (EditText) findViewById(R.id.edt_my_email);
        ivClear = (ImageView) findViewById(R.id.iv_clear_email_words);

        edtEmail.setText(email);
        // Puts the cursor after the existing text so typing appends to it.
        edtEmail.setSelection(edtEmail.length());

        final Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finishWithAnim();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Only clears the field; the empty text is still returned when the screen closes.
                edtEmail.setText("");
            }
        });
    }

    @Override
    protected void onPreFinish()
    {
        super.onPreFinish();
        final Intent intent = new Intent();
        // Trimming drops leading and trailing spaces, so the caller's comparison with the loaded
        // email ignores them.
        intent.putExtra(KEY_USER_EMAIL, edtEmail.getText().toString().trim());
        setResult(RESULT_OK, intent);
    }
}
