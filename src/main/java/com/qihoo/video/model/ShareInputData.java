/*
 * Carries movie details and share texts for a share action as a Parcelable of eleven strings.
 * writeToParcel and readFromParcel must handle the fields in the same order, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.qihoo.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInputData implements Parcelable {

	public ShareInputData() {
		
	}
	
    public ShareInputData(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written by position with no keys. A new field must be written at the same
     * position here and in readFromParcel, or every later field is read into the wrong member.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(movieTitle);
    	dest.writeString(movieDirector);
    	dest.writeString(movieActor);
    	dest.writeString(movieDuration);
    	dest.writeString(movieId);
    	dest.writeString(movieEnterTime);
    	dest.writeString(moviePosterUrl);
    	
    	dest.writeString(shareTitle);
    	dest.writeString(shareDescription);
    	dest.writeString(shareWebUrl);
    	dest.writeString(shareImgUrl);
    }
    private void readFromParcel(Parcel in) {
    	movieTitle = in.readString();
    	movieDirector = in.readString();
    	movieActor = in.readString();
    	movieDuration = in.readString();
    	movieId = in.readString();
    	movieEnterTime = in.readString();
    	moviePosterUrl = in.readString();
    	
    	shareTitle = in.readString();
    	shareDescription = in.readString();
    	shareWebUrl = in.readString();
    	shareImgUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field when unparceling; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static Parcelable.Creator<ShareInputData> CREATOR =
            new Parcelable.Creator<ShareInputData>() {

                public ShareInputData[] newArray(int size) {
                    return new ShareInputData[size];
                }

                public ShareInputData createFromParcel(Parcel source) {
                    return new ShareInputData(source);
                }
            };

	public String movieTitle;
	public String movieDirector;
	public String movieActor;
	public String movieDuration;
	public String movieId;
	public String movieEnterTime;
	public String moviePosterUrl;
	public String shareTitle;
	public String shareDescription;
	public String shareWebUrl;
	public String shareImgUrl;
	
}
