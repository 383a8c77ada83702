/*
 * Holds two numbers, two names and a card type for a comment. It starts from sentinel values and
 * overwrites only those the JSON actually supplies, so a missing key can be told apart from a
 * supplied value. Numbers arrive as strings and are parsed.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class CommentMeta {
    private int inNumber;
    private int outNumber;
    private String inName;
    private String outName;
    private int cardType;

    /**
     * -1 and "" mark a value as not supplied; they survive any build where the key is absent or
     * JSON null.
     */
    public CommentMeta() {
        this.inNumber = -1;
        this.outNumber = -1;
        this.inName = "";
        this.outName = "";
        this.cardType = -1;
    }

    public int getInNumber() {
        return inNumber;
    }

    public void setInNumber(int inNumber) {
        this.inNumber = inNumber;
    }

    public int getOutNumber() {
        return outNumber;
    }

    public void setOutNumber(int outNumber) {
        this.outNumber = outNumber;
    }

    public String getInName() {
        return inName;
    }

    public void setInName(String inName) {
        this.inName = inName;
    }

    public String getOutName() {
        return outName;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * cardType is not read here and keeps -1 unless setCardType is called.
     */
    public Boolean buildCommentMetaFromJSON(JSONObject commentMeta) {
        try {
            // A key must both exist and not be JSON null. Non-numeric text such as "abc" makes
            // Integer.valueOf throw, which returns false with earlier fields already set.
            if (commentMeta.has("in_number") && !commentMeta.isNull("in_number"))
                this.setInNumber(Integer.valueOf(commentMeta.getString("in_number")));

            if (commentMeta.has("out_number") && !commentMeta.isNull("out_number"))
                this.setOutNumber(Integer.valueOf(commentMeta.getString("out_number")));

            if (commentMeta.has("in_name") && !commentMeta.isNull("in_name"))
                this.setInName(commentMeta.getString("in_name"));

            if (commentMeta.has("out_name") && !commentMeta.isNull("out_name"))
                this.setOutName(commentMeta.getString("out_name"));

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
