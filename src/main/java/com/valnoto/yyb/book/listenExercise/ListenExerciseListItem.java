/*
 * One exercise entry of the list, parsed from the server reply.
 */
package com.valnoto.yyb.book.listenExercise;

import java.io.Serializable;

public class ListenExerciseListItem implements Serializable {
    public String id;
    public String name;
    public String quantity;
}
