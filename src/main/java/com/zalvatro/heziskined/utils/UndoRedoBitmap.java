/*
 * Bundles a current bitmap with its undo and redo bitmap lists so the whole edit history can
 * travel through a Parcel. The constructor stores the given lists as they are. writeToParcel
 * writes the bitmap, then the undo list, then the redo list, and the Parcel constructor reads them
 * back in exactly that order.
 */
package com.zalvatro.heziskined.utils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UndoRedoBitmap implements Parcelable {
    public Bitmap bitmap;
    public ArrayList<Bitmap> undoBitmaps;
    public ArrayList<Bitmap> redoBitmaps;

    public UndoRedoBitmap(Bitmap bitmap, ArrayList<Bitmap> undoBitmaps, ArrayList<Bitmap> redoBitmaps){
        this.bitmap = bitmap;
        this.undoBitmaps = undoBitmaps;
        this.redoBitmaps = redoBitmaps;
    }

    public UndoRedoBitmap(Parcel in){
        this.bitmap = in.readParcelable(this.getClass().getClassLoader());
        this.undoBitmaps = in.readArrayList(null);
        this.redoBitmaps = in.readArrayList(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
        dest.writeList(undoBitmaps);
        dest.writeList(redoBitmaps);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<UndoRedoBitmap> CREATOR = new Parcelable.Creator() {
        public UndoRedoBitmap createFromParcel(Parcel in) {
            return new UndoRedoBitmap(in);
        }
        public UndoRedoBitmap[] newArray(int size) {
            return new UndoRedoBitmap[size];
        }
    };
}
