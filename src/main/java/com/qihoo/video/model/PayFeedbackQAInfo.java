/*
 * One question-and-answer pair for payment feedback, read from JSON. A null object leaves both
 * strings null.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class PayFeedbackQAInfo {
    public String question;
    public String answer;
    
    public PayFeedbackQAInfo(JSONObject objResult) {
        if (objResult == null) {
            return;
        }
        question = objResult.optString("question");
        answer = objResult.optString("answer");
    }
}
