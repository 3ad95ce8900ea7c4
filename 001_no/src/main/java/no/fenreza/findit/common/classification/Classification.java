package no.fenreza.findit.common.classification;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the classification tree, coded by the lower-cased name of its element in the
 * classifications file. The loader sets the parent and then fills the parent's children.
 */
public class Classification {
    String code;
    Classification parent;
    List<Classification> children = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Classification getParent() {
        return parent;
    }

    public void setParent(Classification parent) {
        this.parent = parent;
    }

    public List<Classification> getChildren() {
        return children;
    }

    /**
     * This code followed by the codes of its parents up to the root, e.g. ["car", "vehicle"].
     */
    public List<String> getChain() {
        List<String> chain = new ArrayList<>();
        for (Classification c = this; c != null; c = c.getParent()) {
            chain.add(c.getCode());
        }
        return chain;
    }
}
