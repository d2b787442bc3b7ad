/*
 * Stand-in for the helper tree package that the project imports, which can't be had: a small
 * working replacement with only the members that the project calls.
 */
package FairCom.Helper.Classes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * JTree under a hidden FcTreeNode root. Nodes are drawn with their own icons and, where they
 * show one, a checkbox that a click on it toggles.
 */
public class FcDynamicTree extends JTree implements TreeSelectionListener {

    protected DefaultTreeModel myTreeModel;
    private final FcTreeNode rootNode;
    private NodeRenderer renderer;

    public FcDynamicTree() {
        super(new DefaultTreeModel(new FcTreeNode("")));
        myTreeModel = (DefaultTreeModel) getModel();
        rootNode = (FcTreeNode) myTreeModel.getRoot();
        setRootVisible(false);
        setShowsRootHandles(true);
        addTreeSelectionListener(this);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                FcTreeNode node = (FcTreeNode) path.getLastPathComponent();
                Rectangle bounds = getPathBounds(path);
                if (node.showCheckBox && e.getX() < bounds.x + renderer.checkBox.getPreferredSize().width) {
                    node.setChecked(!node.isChecked());
                    repaint(bounds);
                }
            }
        });
    }

    public void clear() {
        rootNode.removeAllChildren();
        myTreeModel.reload();
    }

    /**
     * Adds a top-level node; the hidden root is expanded so that it shows.
     */
    public FcTreeNode addObject(FcTreeNode child) {
        addObject(rootNode, child);
        makeVisible(new TreePath(child.getPath()));
        return child;
    }

    public FcTreeNode addObject(FcTreeNode parent, FcTreeNode child) {
        myTreeModel.insertNodeInto(child, parent, parent.getChildCount());
        return child;
    }

    public void expandNode(FcTreeNode node) {
        expandPath(new TreePath(node.getPath()));
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
    }

    /**
     * The renderer is made anew with each look and feel, since it is not in the component tree.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        renderer = new NodeRenderer();
        setCellRenderer(renderer);
    }

    private static class NodeRenderer extends DefaultTreeCellRenderer {

        private final JPanel panel = new JPanel(new BorderLayout());
        private final JCheckBox checkBox = new JCheckBox();

        NodeRenderer() {
            panel.setOpaque(false);
            checkBox.setOpaque(false);
            panel.add(checkBox, BorderLayout.WEST);
            panel.add(this, BorderLayout.CENTER);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            FcTreeNode node = (FcTreeNode) value;
            Icon icon = expanded ? node.getExpandedIcon() : node.getCollapsedIcon();
            if (icon != null) {
                setIcon(icon);
            }
            checkBox.setVisible(node.showCheckBox);
            checkBox.setSelected(node.isChecked());
            // The renderer does not invalidate itself, so the panel would keep its first size.
            panel.invalidate();
            return panel;
        }
    }
}
