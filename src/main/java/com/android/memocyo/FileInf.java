/*
 * Plain holder for two strings, a name and a date. Each one is set and read through its own getter
 * and setter, with no checks.
 */
package com.android.memocyo;

// ファイル情報 (一覧画面の1行: タイトルと更新日時)
public class FileInf {

    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
