/*
 * Searches the memo files in the app's private files directory, by name or by body text as chosen
 * from the options menu, and lists the matching names. Each search collects matches into a scratch
 * array sized to the listing and copies them into the exact-size list field. It then attaches an
 * adapter whose click listener opens the chosen name in MemocyoEdit through F_NAME. A search with
 * no match clears the list view.
 */
package com.android.memocyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// 検索画面

public class MemocyoSearch extends Activity {

    /**
     * Same extra key that MemocyoEdit reads.
     */
    public static final String F_NAME = "filename";

    /**
     * Bound to the view with id myFileName in the search layout; its text is the search word.
     */
    private EditText theSearchWord;

    // 読み込んだファイルの内容
    private String editContent;
    /**
     * Holds the matches of the latest search that found any.
     */
    CharSequence[] list = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        theSearchWord = (EditText) findViewById(R.id.myFileName);

    }

    /**
     * タイトルを対象とする場合
     */
    private void searchTitle(String searchWord) {

        // A null listing leaves the list view exactly as it was.
        File[] files = getFilesDir().listFiles();
        if (files != null){

            // Sized for the case where every file matches; j counts the filled slots.
            CharSequence[] flist = new CharSequence[files.length];

            // ファイル読込
            int j=0;
            for (int i = 0; i < files.length; i++) {
                // A failed read is ignored here, and it does not affect the match, which uses only
                // the name.
                try {
                    FileInputStream myStream;
                    // 既存ファイルを読込み
                    myStream = openFileInput(files[i].getName());
                    byte[] myBytes = new byte[myStream.available()];
                    myStream.read(myBytes);
                    myStream.close();
                    // 本文
                    editContent = new String(myBytes);

                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                // Case-sensitive substring match on the file name; an empty search word matches
                // every name, since indexOf("") is 0.
                int pos = files[i].getName().indexOf(searchWord);
                if (pos < 0) {
                    continue;
                } else {
                  flist[j] = files[i].getName();
                  j=j+1;
                }
            }

            // With no match the view is emptied.
            if (j>0) {
                // Copies only the first j entries, so the adapter sees no empty slots.
                list = new CharSequence[j];
                for(int i = 0; i < j; i++) {
                    list[i] = flist[i];
                }

                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_list_item_1,
                    list);

                // リストビューの参照を取得
                ListView listView = (ListView)findViewById(R.id.ListView03);

                listView.setAdapter(adapter);
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                if (!listView.requestFocus()) {
                    listView.requestFocusFromTouch();
                }

                listView.setSelection(0);
                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new ListView.OnItemClickListener (){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // simple_list_item_1 rows are TextViews, so the row's text is the file
                        // name.
                        TextView tv = (TextView)view;
                        Intent intent = new Intent(MemocyoSearch.this,
                                MemocyoEdit.class);
                        intent.putExtra(F_NAME, tv.getText());
                        startActivity(intent);
                    }
                });
            } else {
                // 該当なしの場合は一覧を空にする
                ((ListView)findViewById(R.id.ListView03)).setAdapter(null);
            }
        }
    }

    /**
     * 本文を対象とする場合
     */
    private void searchBody(String searchWord) {

        File[] files = getFilesDir().listFiles();
        if (files != null){

            // Same scratch array and counter as searchTitle.
            CharSequence[] flist = new CharSequence[files.length];

            // ファイル読込
            int j=0;
            for (int i = 0; i < files.length; i++) {
                try {
                    FileInputStream myStream;
                    // 既存ファイルを読込み
                    myStream = openFileInput(files[i].getName());
                    // Same single sized read as in MemocyoEdit.readFile, decoded with the default
                    // charset.
                    byte[] myBytes = new byte[myStream.available()];
                    myStream.read(myBytes);
                    myStream.close();
                    // 本文
                    editContent = new String(myBytes);

                } catch (FileNotFoundException e) {
                    // Skipping here also keeps the previous file's text, still held in
                    // editContent, from being searched under this file's name.
                    continue;
                } catch (IOException e) {
                    continue;
                }
                // A case-sensitive substring match on the whole body. A file that cannot be read
                // is skipped.
                int pos = editContent.indexOf(searchWord);
                if (pos < 0) {
                    continue;
                } else {
                  flist[j] = files[i].getName();
                  j=j+1;
                }
            }

            // With no match the adapter is removed, so results of an earlier search disappear.
            if (j>0) {
                list = new CharSequence[j];
                for(int i = 0; i < j; i++) {
                    list[i] = flist[i];
                }
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                        android.R.layout.simple_list_item_1,
                        list);
                // リストビューの参照を取得
                ListView listView = (ListView)findViewById(R.id.ListView03);
                listView.setAdapter(adapter);
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                if (!listView.requestFocus()) {
                    listView.requestFocusFromTouch();
                }

                listView.setSelection(0);
                listView.setTextFilterEnabled(true);
                listView.setOnItemClickListener(new ListView.OnItemClickListener (){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MemocyoSearch.this,
                                MemocyoEdit.class);
                        // The row's item, which the text filter may have narrowed.
                        intent.putExtra(F_NAME, (CharSequence) parent.getItemAtPosition(position));
                        startActivity(intent);
                    }
                });
            } else {
                // 該当なしの場合は一覧を空にする
                ((ListView)findViewById(R.id.ListView03)).setAdapter(null);
            }
        }
    }

    /**
     * create menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu  menu) {
        // Ids 0 and 1 select title and body search in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        // メニュー作成
        menu.add(0, 0, 0, "タイトル");
        menu.add(0, 1, 1, "本文");
        return true;
    }

    /**
     * menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The word is read when the menu item is chosen, so each choice searches the field's
        // current text.
        searchWord = theSearchWord.getText().toString();
        int iid = item.getItemId();

        switch(iid){
        case(0):
            // タイトルに対する検索
            searchTitle(searchWord);
            break;
        case(1):
            // 本文に対する検索
            searchBody(searchWord);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * member
     */
    private String searchWord;

}
