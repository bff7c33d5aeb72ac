package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One leg of a Google Directions route.
 */
public class LegsItem {

    @SerializedName("steps")
    private ArrayList<StepsItem> steps;

    public ArrayList<StepsItem> getSteps() {
        return steps;
    }
}
