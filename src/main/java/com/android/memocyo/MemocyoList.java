/*
 * Shows every file in the app's private files directory as a two-line row of name and
 * last-modified time, and opens the tapped one in MemocyoEdit through the F_NAME extra. onCreate
 * reads the directory once into arrayList. The date and title sort buttons only re-sort that list,
 * rebuild the row maps with createData, and attach a fresh adapter and click listener. Rows follow
 * arrayList's order, newest first when the screen opens.
 */
package com.android.memocyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 一覧画面
public class MemocyoList extends Activity {

    /**
     * Same extra key that MemocyoEdit reads.
     */
    public static final String F_NAME = "filename";
    CharSequence[] list = null;
    /**
     * Sorted before createData runs, so adapter rows follow this list's order.
     */
    List<FileInf> arrayList; // ファイル情報

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.list);

      arrayList = new ArrayList<FileInf>();

      File[] files = getFilesDir().listFiles();
      // On a null listing everything below is skipped and the list view gets no adapter or click
      // listener. arrayList stays empty, so a later sort button shows an empty list.
      if (files != null){
          for (int i = 0; i < files.length; i++) {

        FileInf fileInf = new FileInf();
        // lastModified returns 0 when the file cannot be read.
        File file = new File(getFilesDir(), files[i].getName());
        long lastModified = file.lastModified();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastModified);

        // Builds the time as year/month/day hour:minute:second with two-digit fields; for example,
        // month 3 and second 7 become 03 and 07. Calendar.MONTH counts from 0, hence the + 1. For
        // four-digit years, these fixed widths make string order match time order, which
        // dateComparator depends on.
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR)).append("/");
        sb.append(editDate(calendar.get(Calendar.MONTH) + 1)).append("/");
        sb.append(editDate(calendar.get(Calendar.DAY_OF_MONTH)));
        sb.append(" ");
        sb.append(editDate(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
        sb.append(editDate(calendar.get(Calendar.MINUTE))).append(":");
        sb.append(editDate(calendar.get(Calendar.SECOND)));

        fileInf.setDate(sb.toString());

        fileInf.setName(files[i].getName());
        arrayList.add(fileInf);
          }

          // 日付順に並び替え
          Collections.sort(arrayList, new dateComparator());

          // データ作成
          List<Map<String, String>> dataList = createData();


          // データと行と構成要素を設定
          SimpleAdapter adapter = new SimpleAdapter(
            MemocyoList.this,
            dataList,
            android.R.layout.simple_list_item_2,
            new String[] { "filename", "createdate" },
            new int[] { android.R.id.text1,
                        android.R.id.text2 }
          );

          // リストビューの参照を取得
          ListView listView = (ListView)findViewById(R.id.ListView02);

          listView.setTextFilterEnabled(true);
          // The adapter maps each row's filename to text1 and its createdate to text2.
          listView.setAdapter(adapter);
          listView.setFocusable(true);
          listView.setFocusableInTouchMode(true);
          if (!listView.requestFocus()) {
              listView.requestFocusFromTouch();
          }

          // Focus moves to the list and the first row is selected, with requestFocusFromTouch as
          // the fallback when requestFocus returns false.
          listView.setSelection(0);
          listView.setTextFilterEnabled(true);
          // リスナー
          listView.setOnItemClickListener(new ListView.OnItemClickListener (){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(MemocyoList.this,
                    MemocyoEdit.class);
            // The name comes from the row's data, which the text filter may have narrowed.
            intent.putExtra(F_NAME,
                    ((Map<String, String>) parent.getItemAtPosition(position)).get("filename"));
            startActivity(intent);
        }
          });
      }
  }

  /**
   * 日付順ボタンが押された時の処理
   */
  public void dateSortMethod(View v) {

          // 日付順に並び替え
          Collections.sort(arrayList, new dateComparator());

          // データ作成
          List<Map<String, String>> dataList = createData();


          // データと行と構成要素を設定
          SimpleAdapter adapter = new SimpleAdapter(
            MemocyoList.this,
            dataList,
            android.R.layout.simple_list_item_2,
            new String[] { "filename", "createdate" },
            new int[] { android.R.id.text1,
                        android.R.id.text2 }
          );

          // リストビューの参照を取得
          ListView listView = (ListView)findViewById(R.id.ListView02);

          // Re-sorting uses the names and times captured in onCreate, so files saved or deleted
          // since then do not appear until the activity is created again.
          listView.setTextFilterEnabled(true);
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

            Intent intent = new Intent(MemocyoList.this,
                    MemocyoEdit.class);
            intent.putExtra(F_NAME,
                    ((Map<String, String>) parent.getItemAtPosition(position)).get("filename"));
            startActivity(intent);
        }
          });
  }

  /**
   * タイトル順ボタンが押された時の処理
   */
  public void titleSortMethod(View v) {

          // タイトル順に並び替え
          Collections.sort(arrayList, new titleComparator());

          // データ作成
          List<Map<String, String>> dataList = createData();


          // データと行と構成要素を設定
          SimpleAdapter adapter = new SimpleAdapter(
            MemocyoList.this,
            dataList,
            android.R.layout.simple_list_item_2,
            new String[] { "filename", "createdate" },
            new int[] { android.R.id.text1,
                        android.R.id.text2 }
          );

          // リストビューの参照を取得
          ListView listView = (ListView)findViewById(R.id.ListView02);

          // Same rebuild as dateSortMethod, with rows in ascending name order.
          listView.setTextFilterEnabled(true);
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

            Intent intent = new Intent(MemocyoList.this,
                    MemocyoEdit.class);
            intent.putExtra(F_NAME,
                    ((Map<String, String>) parent.getItemAtPosition(position)).get("filename"));
            startActivity(intent);
        }
          });
  }

  /**
   * 編集処理
   * - 10未満の場合、先頭に0を付けて2桁にする
   * @param num
   * @return
   */
  private String editDate(int num) {
      // Pads to two digits: 7 gives 07 and 12 stays 12, while values of 100 or more keep all their
      // digits.
      return (num < 10) ? "0" + num : num + "";
  }

  /**
   * データ作成処理
   * @return
   */
  private List<Map<String, String>> createData() {

      // Each map's keys match the from-array passed to SimpleAdapter, and row i is arrayList
      // element i.
      List<Map<String, String>> retDataList = new ArrayList<Map<String, String>>();
      Map<String, String> data;

      for (int i = 0; i < arrayList.size(); i++) {
        data = new HashMap<String, String>();
        data.put("filename", arrayList.get(i).getName());
        data.put("createdate", arrayList.get(i).getDate());

        retDataList.add(data);
      }
      return retDataList;
  }

  /**
   * Orders newest first by comparing the formatted time strings in reverse, and breaks ties, such
   * as two files saved in the same second, by ascending name. Example: on the same day, 12:00:05
   * sorts before 12:00:03.
   */
  private static class dateComparator implements Comparator{
      public dateComparator(){};
      @Override
    public boolean equals(Object obj){
        return super.equals(obj);
    }

      @Override
      public int compare(Object obj1, Object obj2) {
          String dateObj1 = ((FileInf)obj1).getDate();
          String dateObj2 = ((FileInf)obj2).getDate();
          String valueObj1 = ((FileInf)obj1).getName();
          String valueObj2 = ((FileInf)obj2).getName();

          int result = 0;

          if (! dateObj1.equals(dateObj2)) {
              result = dateObj1.compareTo(dateObj2) * -1;
          } else {
              result = valueObj1.compareTo(valueObj2);
          }

          return result;
      }
  }

  /**
   * Orders by name with String.compareTo, which is case-sensitive and compares UTF-16 code units,
   * so every uppercase ASCII letter sorts before any lowercase one.
   */
  private static class titleComparator implements java.util.Comparator{
      public titleComparator(){};
      @Override
    public boolean equals(Object obj){
        return super.equals(obj);
    }

      @Override
      public int compare(Object obj1, Object obj2) {
          String valueObj1 = ((FileInf)obj1).getName();
          String valueObj2 = ((FileInf)obj2).getName();
          return valueObj1.compareTo(valueObj2);
      }
  }
}
