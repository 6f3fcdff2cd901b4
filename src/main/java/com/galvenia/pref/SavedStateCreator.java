package com.galvenia.pref;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state instances are restored using a {@link android.os.Parcelable.Creator}.
 */
final class SavedStateCreator implements Parcelable.Creator<ColorPickerPreference.SavedState>{
	/**
	 * Delegates to SavedState's parcel constructor, which must read fields in the order they were
	 * written.
	 */
	public ColorPickerPreference.SavedState readSavedState(Parcel parcel){
		return new ColorPickerPreference.SavedState(parcel);
	}
	
	//needed in order to satisfy Parcelable.Creator interface requirements
    @Override
    public ColorPickerPreference.SavedState createFromParcel(Parcel parcel) 
    {
        return readSavedState(parcel);
    }
    
  //this too.
    @Override
    public ColorPickerPreference.SavedState[] newArray(int size)
    {
        return newSavedStateArray(size);
    }

    /**
     * Entries are null until filled.
     */
    public ColorPickerPreference.SavedState[] newSavedStateArray(int size) {
        return new ColorPickerPreference.SavedState[size];
    }
}
