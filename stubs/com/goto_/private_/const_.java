package com.goto_.private_;

import java.io.IOException;

/**
 * Stand-in for OkHttp 2's Callback under its scrambled name; Call.private__8 hands the
 * com.squareup.okhttp.Callback events on to it.
 */
public interface const_ {

    /** onFailure */
    void private__5(switch_ request, IOException e);

    /** onResponse */
    void private__6(throw_ response) throws IOException;
}
