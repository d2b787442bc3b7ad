/*
 * Stand-in for the helper tree package that the project imports, which can't be had: a small
 * working replacement with only the members that the project calls.
 */
package FairCom.Helper.Classes;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a collapsed and an expanded icon and, where showCheckBox is set, a checkbox
 * whose state is the checked flag.
 */
public class FcTreeNode extends DefaultMutableTreeNode {

    protected boolean showCheckBox = false;
    private boolean checked = false;
    private Icon collapsedIcon;
    private Icon expandedIcon;

    public FcTreeNode(String userObject) {
        super(userObject);
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Icon getCollapsedIcon() {
        return collapsedIcon;
    }

    public void setCollapsedIcon(Icon icon) {
        collapsedIcon = icon;
    }

    public Icon getExpandedIcon() {
        return expandedIcon;
    }

    public void setExpandedIcon(Icon icon) {
        expandedIcon = icon;
    }
}
