/*
 * Describes one live source by name and URL, with flags for official and selected.
 */
package com.github.tvbox.osc.bean;

import java.util.Objects;

public class LiveSourceBean {
    /**
     * The fields start empty rather than null, but the setters accept null, and both getUniKey and
     * equals allow for that.
     */
    private String sourceName = "";
    private String sourceUrl = "";
    public boolean isOfficial;
    public boolean isSelected;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /** Official sources stay in the list. */
    public boolean getCanDelete() {
        return !isOfficial;
    }

    /** Identifies the source by its address. */
    public String getUniKey() {
        // Two URLs that differ only in outer spaces share a key; a null URL gives an empty key.
        return sourceUrl == null ? "" : sourceUrl.trim();
    }

    @Override
    public boolean equals(Object o) {
        // Unlike getUniKey, equality compares the raw name and URL, so outer spaces make two
        // sources differ.
        return o instanceof LiveSourceBean && Objects.equals(sourceName, ((LiveSourceBean) o).sourceName)
                && Objects.equals(sourceUrl, ((LiveSourceBean) o).sourceUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceName, sourceUrl);
    }
}
