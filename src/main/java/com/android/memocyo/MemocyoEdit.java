/*
 * Edits one memo stored as a file in the app's private files directory. The memo's name is typed
 * into a title field and its body into the large text field. onCreate loads the file named by the
 * F_NAME intent extra, and the options menu then routes to readFile, writeFile or delFile. Each of
 * those strips tabs and newlines from the title and checks it against the directory listing.
 * Saving over an existing name or deleting asks a yes/no question, and MyDialogListener then
 * finishes the work using the kakunin flag and the menu id kept in iid; pos tracks the page
 * position across page-up and page-down presses.
 */
package com.android.memocyo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 編集画面
public class MemocyoEdit extends Activity {

    /**
     * Raw title text, read from the title field when a menu item or dialog button is pressed; tabs
     * and newlines are stripped only where it is used as a file name.
     */
    private String fileName;
    /**
     * Intent extra key for the title to open; MemocyoList and MemocyoSearch send their extras
     * under the same string.
     */
    public static final String F_NAME = "filename";

    /**
     * Body field; its whole content is what gets saved.
     */
    private EditText anEditText;
    /**
     * Title field; its text, minus tabs and newlines, is the file name used for reading, saving
     * and deleting.
     */
    private EditText theFileName;

    // 問い合わせを済ませたかどうかのフラグ
    private int kakunin = 0;
    // 読み込みファイルの内容
    private String editContent;

    // 読み込んだコンテンツの現在表示位置(文字位置)
    private int pos = 0;

    /**
     * Step, in characters, for page-up and page-down. Example: with 450 characters, page-down from
     * 0 goes to 200, then 400, then 450, because 400 + 200 is at least 450; page-up from 450 goes
     * to 250, then 50, then 0.
     */
    private static final int POS_COUNT = 200;

    // メニューで選ばれたアイテムのID
    private int iid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        theFileName = (EditText) findViewById(R.id.myFileName);
        anEditText = (EditText) findViewById(R.id.myEditText);
        theFileName.requestFocus();

        // An absent or empty extra opens a blank editor with no file loaded.
        String filename = getIntent().getStringExtra(F_NAME);
        if (filename != null && ! filename.equals("")) {
            theFileName.setText(filename);
            // readFile moves focus into the body before setEditText installs the focus listener,
            // so that first focus change does not pass through it; readFile places the cursor at 0
            // itself.
            readFile(filename);
        } else {
            // カーソルを先頭に移動
            anEditText.setSelection(0);
        }

        // カーソルを先頭に移動 (フォーカス取得の都度も)
        setEditText();

        // The page position starts at the top whether or not a file was loaded.
        pos = 0;

    }

    /**
     * readFile
     */
    private void readFile(String filename) {

        // Reset before validation, so even a rejected call leaves the page position at the top.
        // With kakunin at 0, the positive button of any alert shown by this call does nothing in
        // the listener.
        pos = 0;
        kakunin = 0;

        if (filename == null || filename.equals("")){
            showAlertMethod("タイトルを入力してください。");
            return;
        }

        // 指定された名前からタブ等を除去
        String fn = filename.replaceAll("\t","").replaceAll("\n","");
        // 入力したファイル名が存在するかチェック
        File[] files = getFilesDir().listFiles();

        // j becomes 1 on an exact, case-sensitive name match; a null listing counts as no match.
        int j=0;
        if (files != null){
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fn)){
                    j=1;
                    break;
                }
            }
        }

        // The file is opened only when its exact name was found in the listing.
        if (j==1) {
            // 該当ファイルを読み込み、フィールドに設定
            try {
                FileInputStream myStream;
                // 既存ファイルを読込み
                myStream = openFileInput(fn);
                // The buffer is sized by available() and filled by a single read call. The bytes
                // are decoded with the platform default charset, the same charset getBytes() uses
                // when saving.
                byte[] myBytes = new byte[myStream.available()];
                myStream.read(myBytes);
                myStream.close();
                // 本文
                editContent = new String(myBytes);
            } catch (FileNotFoundException e) {
                // On either failure the method returns before setText, so the body keeps its
                // previous text.
                showAlertMethod("読込に失敗しました。");
                return;
            } catch (IOException e) {
                showAlertMethod("読込に失敗しました。");
                return;
            }

            // The loaded text replaces whatever was in the body, and the cursor is then placed at
            // the start.
            anEditText.setText(editContent);
            anEditText.setFocusable(true);
            anEditText.setFocusableInTouchMode(true);
            // requestFocusFromTouch is the fallback when requestFocus returns false.
            if (!anEditText.requestFocus()) {
                anEditText.requestFocusFromTouch();
            }
            anEditText.setSelection(0);
        } else {
            // 存在しない場合
            this.showAlertMethod("指定されたタイトルは存在しません。");
        }
    }

    /**
     * writeFile
     */
    private void writeFile(String filename) {

        // Same reset and title checks as readFile; kakunin is raised below only when a
        // confirmation is pending.
        pos = 0;
        kakunin = 0;

        if (filename == null || filename.equals("")){
            showAlertMethod("タイトルを入力してください。");
            return;
        }

        // 指定された名前からタブ等を除去
        String fn = filename.replaceAll("\t","").replaceAll("\n","");
        // 入力したファイル名が存在するかチェック
        File[] files = getFilesDir().listFiles();

        int j=0;
        if (files != null){
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fn)){
                    j=1;
                    break;
                }
            }
        }

        if (j==1) {
            // 既存ファイルを上書きするかの問い合わせ
            // Set only for this dialog, since a new name is saved at once.
            kakunin = 1;
            // Nothing is written here; the dialog listener writes the file if yes is pressed.
            this.showAlertNegativeMethod("指定されたタイトルは既に存在します。上書きしますか？");

        } else {
            // 存在しない場合
            try {
                // ファイルを保存
                FileOutputStream myStream;
                // MODE_PRIVATE creates the file or replaces its content. The body is written
                // exactly as typed, encoded with the default charset.
                myStream = openFileOutput(fn, MODE_PRIVATE);
                String txt = anEditText.getText().toString();
                myStream.write(txt.getBytes());
                myStream.close();

            } catch (IOException | IllegalArgumentException e) {
                // 名前に "/" を含む場合も保存失敗
                showAlertMethod("保存に失敗しました。");
            }
        }
    }

    /**
     * delFile
     */
    private void delFile(String filename) {

        // Same reset and title checks as readFile.
        pos = 0;
        kakunin = 0;

        if (filename == null || filename.equals("")){
            showAlertMethod("タイトルを入力してください。");
            return;
        }

        // 指定された名前からタブ等を除去
        String fn = filename.replaceAll("\t","").replaceAll("\n","");
        // 入力したファイル名が存在するかチェック
        File[] files = getFilesDir().listFiles();

        int j=0;

        if (files != null){
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fn)) {
                    j=1;
                    break;
                }
            }
        }

        // An existing name is never deleted here; this method only asks, and the dialog listener
        // performs the deletion.
        if (j==0) {
            // 存在しない場合
            this.showAlertMethod("指定されたタイトルは存在しません。");

        } else {
            // 存在する場合

            // 削除するかの問い合わせ
            kakunin = 1;
            // The question shows the title as typed, before tabs and newlines are removed.
            showAlertNegativeMethod(filename + "を削除しても宜しいですか？");

        }
    }

    /**
     * create menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu  menu) {
        // Ids 0, 1 and 2 are the values that onOptionsItemSelected and the dialog listener compare
        // against iid.
        super.onCreateOptionsMenu(menu);
        // メニュー作成
        menu.add(0,0,0,"読込");
        menu.add(0,1,1,"保存");
        menu.add(0,2,2,"削除");
        return true;
    }

    /**
     * menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Both values are kept in fields because the dialog listener reads iid after this method
        // has returned.
        fileName = theFileName.getText().toString();
        iid = item.getItemId();

        // Unknown ids do nothing but still report the selection as handled.
        switch (iid) {
        // 読込
        case (0) :
        readFile(fileName);
        break;
            // 保存
        case (1) :
        writeFile(fileName);
        break;
            // 削除
        case (2) :
        delFile(fileName);
        break;
        default:
        break;
        }
        return true;
    }

    /**
     * AlertMethod
     *  OKボタン用
     */
    public void showAlertMethod(String message){
        // Shows a one-button alert. The shared listener is attached, so what its button does
        // depends on kakunin and iid at the moment of the click.
        MyDialogListener listener = new MyDialogListener();

        AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(this);
        myDialogBuilder.setTitle("警告")
         .setMessage(message)
         .setPositiveButton("はい",listener)
         .setCancelable(false);
        AlertDialog myAlertDialog = myDialogBuilder.create();
        myAlertDialog.show();

    }

    /**
     * AlertNegativeMethod （上書き・削除の確認）
     *  OK / キャンセルボタン用
     */
    private void showAlertNegativeMethod(String message){
        // Yes and no both go to the listener, and setCancelable(false) means the dialog closes
        // only through one of them.
        MyDialogListener listener = new MyDialogListener();

        AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(this);
        myDialogBuilder.setTitle("警告")
         .setMessage(message)
         .setPositiveButton("はい",listener)
         .setNegativeButton("いいえ",listener)
         .setCancelable(false);
        AlertDialog myAlertDialog = myDialogBuilder.create();
        myAlertDialog.show();

    }

    /**
     * ダイアログのボタン押下リスナー
     */
    public class MyDialogListener implements DialogInterface.OnClickListener{
        /**
         * ダイアログボタン選択時のメソッド
         *  positive の場合は保存または削除処理
         *   negative の場合は何もせず閉じる。
         */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Yes performs the pending action only when kakunin is 1 and the last menu choice was save
        // (1) or delete (2); otherwise it just closes the dialog.
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
            // The title is re-read from the field here rather than taken from the name checked in
            // writeFile or delFile.
            fileName = theFileName.getText().toString();

                if (kakunin == 1
                        && (iid == 1 || iid == 2)) {

                    // 保存
                    if (iid == 1) {
                        try {
                            // ファイルを保存
                            FileOutputStream myStream;
                            String fn = fileName.replaceAll("\t","").replaceAll("\n","");
                            myStream = openFileOutput(fn, MODE_PRIVATE);
                            // Overwriting writes the body with trailing full-width spaces removed
                            // by rTrim, whereas the new-name path in writeFile writes it as typed.
                            String txtTrim = rTrim(anEditText.getText().toString());
                            myStream.write(txtTrim.getBytes());
                            myStream.close();

                        } catch (IOException e) {
                            showAlertMethod("保存に失敗しました。");
                        }
                    }

                    //削除
                    if (iid == 2) {
                        // deleteFile returns false when nothing was removed, which shows a failure
                        // alert instead of the toast.
                        if (!deleteFile(fileName.replaceAll("\t","").replaceAll("\n",""))) {
                            showAlertMethod("削除に失敗しました。");
                        } else {
                            // 削除成功時
                            Toast myToast = Toast.makeText(MemocyoEdit.this,
                                            "削除しました。", Toast.LENGTH_LONG);
                            myToast.setGravity(Gravity.TOP, 0, 0);
                            myToast.show();
                            // リスト画面に遷移
                            Intent intent = new Intent(MemocyoEdit.this,
                                            MemocyoList.class);
                            // finish is not called, so this editor stays below the list screen in
                            // the back stack.
                            startActivity(intent);
                        }
                    }
                }
                // Returning here keeps the positive case from falling into the negative one.
                return;

            case DialogInterface.BUTTON_NEGATIVE:
                return;
            default:
                break;
            }
        }
     }

    /**
     * 先頭へ移動Method
     * @param view
     */
    public void moveTopMethod(View view) {
        // Neither this nor moveTailMethod updates pos, so the next page step starts from the last
        // paged position.
        anEditText.setSelection(0);
    }

    /**
     * 最後へ移動Method
     * @param view
     */
    public void moveTailMethod(View view) {
        CharSequence txt = anEditText.getText();
        anEditText.setSelection(txt.length());
    }

    /**
     * ページアップMethod
     * @param view
     */
    public void pageUpMethod(View view) {

        // Clamps at 0; from 150, page-up gives 0, not -50.
        if (pos > POS_COUNT) {
            pos = pos - POS_COUNT;
        } else {
            pos = 0;
        }
        anEditText.setSelection(pos);
    }

    /**
     * ページダウンMethod
     * @param view
     */
    public void pageDnMethod(View view) {
        CharSequence txt = anEditText.getText();

        // Clamps at the text end. Example: with 450 characters and pos 400, 600 is at least 450,
        // so pos becomes 450.
        if ((pos + POS_COUNT) >= txt.length()) {
            pos = txt.length();
        } else {
            pos = pos + POS_COUNT;
        }
        anEditText.setSelection(pos);
    }

    // フォーカス取得時にカーソルを先頭に移動。
    protected void setEditText() {

        // Each time the body gains focus the cursor is placed at the start; losing focus does
        // nothing.
        anEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean flag) {
                    if (flag) {
                        anEditText.setSelection(0);
                    }
                }
            }
        );
    }

    private String rTrim(String c) {
        // 前後の半角空白を除去した値を初期値とする。
        String result = c.trim();
        String rslt;
        for(int i = c.length() -1; i >= 0; i--) {
            rslt = c.substring(i, i+1);
            // 末尾の全角スペース以外の場合処理を抜ける
            if (! rslt.equals("　")) {
                result = c.substring(0, i+1);
                break;
            }
        }
        return result;
    }

}
