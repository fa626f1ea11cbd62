/*
 * A node with display text and a list of child nodes, forming a tree without parent links.
 */
package unnamed;

import java.util.List;

public class TreeNode {
    public CharSequence text;
    public List<TreeNode> children;

    public TreeNode(CharSequence text, List<TreeNode> children) {
        this.text = text;
        this.children = children;
    }
}
