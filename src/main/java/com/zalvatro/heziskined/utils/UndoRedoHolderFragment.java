/*
 * Keeps one UndoRedoBitmap alive across activity recreation by holding it in a retained fragment.
 * The getter returns null until a value is set.
 */
package com.zalvatro.heziskined.utils;

import android.app.Fragment;
import android.os.Bundle;

public class UndoRedoHolderFragment extends Fragment{

    private UndoRedoBitmap undoRedoBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object and its field through configuration changes
        // without parceling.
        setRetainInstance(true);
    }

    public void setUndoRedoBitmap(UndoRedoBitmap undoRedoBitmap){
        this.undoRedoBitmap = undoRedoBitmap;
    }

    public UndoRedoBitmap getUndoRedoBitmap(){
        return this.undoRedoBitmap;
    }
}
