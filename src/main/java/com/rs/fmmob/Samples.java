package com.rs.fmmob;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stations. MISC holds the fixed samples of the sample list, of which the app ships none.
 * SampleChooserActivity fills the lists from the stations reply.
 */
public class Samples {

    public static class Sample {

        public final String name;
        public final String contentId;
        public final String uri;
        public final int type;

        public Sample(String name, String uri, int type) {
            this.name = name;
            this.contentId = name.toLowerCase(Locale.US).replaceAll("\\s", "");
            this.uri = uri;
            this.type = type;
        }
    }

    public static final Sample[] MISC = new Sample[0];

    public static final ArrayList<Sample> MISCLIST = new ArrayList<>();
    public static final ArrayList<Sample> MISCLISTFORSEARCH = new ArrayList<>();
    public static final ArrayList<String> MISCNUMBERLIST = new ArrayList<>();
    public static final ArrayList<String> MISCNUMBERLISTFORSEARCH = new ArrayList<>();
    public static final ArrayList<String> MISCCITYLIST = new ArrayList<>();
    public static final ArrayList<String> MISCIDLIST = new ArrayList<>();
}
