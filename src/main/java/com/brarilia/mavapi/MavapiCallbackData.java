package com.brarilia.mavapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * The MavapiCallbackData class holds the data needed for {@link MavapiCallback}
 * to work properly
 */
public class MavapiCallbackData implements Parcelable {
    public String filePath = "";
    public Object userCallbackData = null;
    public ArrayList<MavapiMalwareInfo> malwareInfos = null;
    public int errorCode;

    public MavapiCallbackData() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them. errorCode and
     * userCallbackData are not carried, so after unparcelling they are 0 and null.
     */
    public MavapiCallbackData(Parcel in) {
        filePath = in.readString();
        malwareInfos = in.readArrayList(MavapiMalwareInfo.class.getClassLoader());
    }

    /**
     * Instantiate a new {@link MavapiCallbackData} object
     *
     * @param filePath name of file that has been scanned ({@link MavapiCallbackData#filePath})
     */
    public MavapiCallbackData(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Instantiate a new {@link MavapiCallbackData} object
     *
     * @param filePath name of file that has been scanned ({@link MavapiCallbackData#filePath})
     * @param userCallbackData user data internally passed to the callback
     */
    public MavapiCallbackData(String filePath, Object userCallbackData) {
        this.filePath = filePath;
        this.userCallbackData = userCallbackData;
    }

    /**
     * Getter for the name of file that has been scanned
     *
     * @return the file path associated with this class
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Getter for the malware info structure.
     *
     * @return a malwareInfo structure ({@link MavapiMalwareInfo})
     */
    public ArrayList<MavapiMalwareInfo> getMalwareInfos() {
        return malwareInfos;
    }

    /**
     * Getter for the the userCallbackData object
     *
     * @see com.brarilia.mavapi.MavapiCallback MavapiCallback
     */
    public Object getUserCallbackData() {
        return userCallbackData;
    }

    /**
     * Set the file paths of the class.<br/>
     * <b>Warning!</b> This function is called by Mavapi module. It should not be called
     * by the final user.
     *
     * @param filePath a string representing the path of the file that is scanned
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Setter for the MavapiCallback optional <b>userCallbackData</b>
     *
     * @param userCallbackData the user callback data
     * @see com.brarilia.mavapi.MavapiCallback MavapiCallback
     */
    public void setUserCallbackData(Object userCallbackData) {
        this.userCallbackData = userCallbackData;
    }

    /**
     * Add malware info to the malwareInfos array.<br/>
     * <b>Warning!</b> This function is called by Mavapi module. It should not be called
     * by the final user.
     *
     * @param category the kind of file that has been found (virus, adware, spyware, etc.)
     * @param ID discrete number of the detection
     * @param detection description of the detection
     * @param name malware name
     */
    @SuppressWarnings("unused")
    private void addMalwareInfo(String category, String ID, String detection, String name) {
        // The list is created lazily, so getMalwareInfos returns null until at least one detection
        // has been added.
        if (malwareInfos == null)
            malwareInfos = new ArrayList<>();
        malwareInfos.add(new MavapiMalwareInfo(category, ID, detection, name));
    }

    /**
     * Setter for error code. It is set by module itself.<br>
     * <b>Warning!</b> This function is called by Mavapi module. It should not be called
     * by the final user.
     *
     * @param errorCode the error code associated after scan
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Getter for error code from scan
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Getter for {@link File} object associated with this class
     *
     * @return a {@link File}
     */
    public File getFile() {
        // A new File is built on every call from the current filePath, which is empty after
        // resetObject.
        return new File(filePath);
    }

    /**
     * Reset the different value of this class and free up memory
     */
    public void resetObject() {
        filePath = "";

        userCallbackData = null;
        errorCode = 0;
        if (malwareInfos != null) {
            // The list is cleared before the reference is dropped. A list obtained earlier from
            // getMalwareInfos is therefore emptied too.
            malwareInfos.clear();
            malwareInfos = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(filePath);
        // Only filePath and malwareInfos are written. MavapiMalwareInfo elements must themselves
        // be parcelable for writeList.
        parcel.writeList(malwareInfos);
    }

    public static final Parcelable.Creator<MavapiCallbackData> CREATOR = new Parcelable.Creator<MavapiCallbackData>() {
        public MavapiCallbackData createFromParcel(Parcel in) {
            return new MavapiCallbackData(in);
        }

        public MavapiCallbackData[] newArray(int size) {
            return new MavapiCallbackData[size];
        }
    };
}
