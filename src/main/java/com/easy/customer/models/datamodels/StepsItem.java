package com.easy.customer.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a Google Directions leg, with its encoded polyline.
 */
public class StepsItem {

    @SerializedName("polyline")
    private Polyline polyline;

    public Polyline getPolyline() {
        return polyline;
    }

    public static class Polyline {

        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
