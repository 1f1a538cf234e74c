package d4;

import i4.f_2;

import java.util.ArrayList;

/**
 * The channels of the open live category and the index of the one playing.
 */
public class a_2 {
    public static ArrayList<f_2> q = new ArrayList<>();
    public static int p;
}
