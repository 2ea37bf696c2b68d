/*
 * Serializable holder of a downloaded tab's id. toString renders id "3" as "Tab 3".
 */
package xyz.renvozo.klaksontelolet;

import java.io.Serializable;

public class DownloadedTelolet implements Serializable {

    String id;

    public DownloadedTelolet(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Tab " + id;
    }
}
