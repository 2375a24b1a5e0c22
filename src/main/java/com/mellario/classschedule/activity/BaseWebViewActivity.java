/*
 * Reads both extras once in onCreate and loads the page into the layout's WebView; nothing is kept
 * in fields, so the page is loaded again whenever the activity is recreated.
 */
package com.mellario.classschedule.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellario.classschedule.R;

/**
 * A web page (extra "webUrl") under a title bar (extra "title"); back closes it.
 */
public class BaseWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
