// Stands in for the in-app messaging SDK's io.repro.android.message.model.Message2, absent from the tree: an in-app
// message with its panels, as ImageFetcher.pruneDiskCache reads them.
package io.repro.android.message.model;

import java.util.ArrayList;
import java.util.List;

public class Message2 {
    private final List<Panel> panels = new ArrayList<>();

    public Message2(List<Panel> panels) {
        if (panels != null) {
            this.panels.addAll(panels);
        }
    }

    public List<Panel> getPanels() {
        return panels;
    }
}
