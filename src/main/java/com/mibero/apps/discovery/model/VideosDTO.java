/*
 * Wraps a list of Videos in results, which is exposed through a getter but never assigned in this
 * class.
 */
package com.mibero.apps.discovery.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class VideosDTO implements Serializable {

    private List<Videos> results;

    public List<Videos> getResults() {
        return results;
    }
}
