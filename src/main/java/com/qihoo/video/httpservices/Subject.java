/*
 * Data holder for a hot topic, filled from a JSON object's "topicTitle", "topicCover" and
 * "description" strings and its "models" array, with each element wrapped in a SubjectModel.
 */
package com.qihoo.video.httpservices;

import com.qihoo.video.model.SubjectModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject {
	public String title;
	public String cover;
	public String desc;
    public ArrayList<SubjectModel> subjectList;

    public Subject(JSONObject jsonObject){
        if (jsonObject != null) {
            this.title = jsonObject.optString("topicTitle");
            this.cover = jsonObject.optString("topicCover");
            this.desc = jsonObject.optString("description");

            JSONArray jsonarray = jsonObject.optJSONArray("models");
            // subjectList stays null when "models" is missing or empty, so callers must check for
            // null rather than an empty list; a null input leaves every field null.
            if (jsonarray != null && jsonarray.length() > 0) {
                this.subjectList = new ArrayList<SubjectModel>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    this.subjectList.add(new SubjectModel(jsonarray.optJSONObject(i)));
                }
            }
        }
    }
}
