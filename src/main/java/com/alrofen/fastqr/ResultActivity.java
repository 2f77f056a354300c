/*
 * Shows one scanned or saved code record, passed in as a parcelable "data" extra, and lets the
 * user edit its text, open or search it, share it, and save, update or delete it. Editing the
 * content field re-derives the record's type through SData.buildType, and that type decides which
 * buttons are enabled and what the action button says. The "from_record" extra turns save and
 * discard into update and delete against the DBHelper store, and each successful store change sets
 * RESULT_OK before finishing. Search fills in the engine URL from the Conf loaded in onCreate.
 */
package com.alrofen.fastqr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;

public class ResultActivity extends AppCompatActivity {

    private TextView formatView;
    private TextView contentView;
    private Button action, send, discard, save;

    private SData data;
    /**
     * True when opened from a stored record; then save updates and discard deletes, instead of
     * adding and cancelling.
     */
    private boolean fromRecord;
    private Conf conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromRecord = intent.getBooleanExtra("from_record",false);
        data = intent.getParcelableExtra("data");
        // Without a record nothing else is set up: no layout is inflated and the view and conf
        // fields stay null.
        if (data == null) {
            Toastkit.show(this, "N/A");
            return;
        }
        setContentView(R.layout.activity_result);
        formatView = findViewById(R.id.format);
        contentView = findViewById(R.id.content);
        action = findViewById(R.id.action);
        send = findViewById(R.id.send);
        discard = findViewById(R.id.discard);
        save = findViewById(R.id.save);
        if(fromRecord){
            save.setText(R.string.update);
            discard.setText(R.string.delete);
        }
        formatView.setText(TextUtils.isEmpty(data.format) ? "N/A" : data.format);
        contentView.setText(TextUtils.isEmpty(data.content) ? "N/A" : data.content);
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the text back into the record and re-classifies it, so button
                // state follows the text live; for example, clearing it gives TYPE_EMPTY and
                // disables action, send and save.
                data.content = contentView.getText().toString();
                data.buildType();
                updateAction();
            }
        });
        // Called once here because the watcher fires only on later changes.
        updateAction();

        // Conf is read only in clickAction, so loading it after the view setup is enough.
        conf = new Conf();
        Conf.load(this,conf);
    }

    private void updateAction() {
        // Everything is enabled first so that a record leaving the empty state gets its buttons
        // back; the empty case turns them off again and leaves the previous action label in place.
        action.setEnabled(true);
        send.setEnabled(true);
        save.setEnabled(true);
        switch (data.type) {
            case SData.TYPE_EMPTY:
                action.setEnabled(false);
                send.setEnabled(false);
                save.setEnabled(false);
                break;
            case SData.TYPE_TEXT:
                action.setText(getString(R.string.search));
                break;
            case SData.TYPE_LINK:
                action.setText(getString(R.string.open));
                break;
        }
    }

    public void clickAction(View v) {
        if (data.type == SData.TYPE_LINK) {
            try {
                openLink(data.content);
            } catch (Exception e) {
                Toastkit.show(this, getString(R.string.can_not_open));
            }
        } else {
            try {
                String key = URLEncoder.encode(data.content, "UTF-8");
                String link = conf.currentEngineUrl.replaceAll("\\[%\\]",key);
                openLink(link);
            } catch (Exception e) {
                e.printStackTrace();
                Toastkit.show(this, getString(R.string.can_not_search));
            }
        }
    }

    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If no app can handle the URI, startActivity throws, and the callers' catch blocks turn
        // that into a toast.
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    public void clickSend(View v) {
        Utils.sendText(this, data.format, data.content);
    }

    public void clickDiscard(View v) {
        // A stored record is deleted only after confirmation; for an unsaved scan, discard just
        // closes with RESULT_CANCELED.
        if(fromRecord){
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_notice)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDelete(data);
                                }
                            })
                    .setNegativeButton(R.string.no, null).show();
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void doDelete(SData data) {
        try {
            DBHelper helper = DBHelper.getInstance(this);
            // delete reports failure by returning false; only success sets RESULT_OK and closes,
            // otherwise the screen stays open.
            if(helper.delete(data.id)){
                Toastkit.show(this, getString(R.string.deleted));
                setResult(RESULT_OK);
                finish();
            }else{
                Toastkit.show(this, getString(R.string.delete_error));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toastkit.show(this, e.getMessage());
        }
    }

    public void clickSave(View v) {
        try {
            DBHelper helper = DBHelper.getInstance(this);
            if(fromRecord){
                // Both branches first copy the current text into the record; an update also stamps
                // it with the current time, while a new record keeps the time it arrived with.
                data.content = contentView.getText().toString();
                data.time = System.currentTimeMillis();
                if(helper.update(data)){
                    Toastkit.show(this, getString(R.string.updated));
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toastkit.show(this, getString(R.string.update_error));
                }
            } else{
                data.content = contentView.getText().toString();
                if(helper.add(data)){
                    Toastkit.show(this, getString(R.string.saved));
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toastkit.show(this, getString(R.string.save_err));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toastkit.show(this, e.getMessage());
        }

    }

}
