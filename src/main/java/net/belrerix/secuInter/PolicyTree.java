/*
 * Keeps a tree of policy nodes grouped by depth: levellist holds one list of nodes per level, and
 * each node links to its parent and its children. Nodes are added through NewNode, which grows
 * levellist as needed. They are removed through the deleteNode variants, deleteFromIt and
 * deleteAll, which keep parent links, child lists and level lists in step. Final produces the end
 * result: it first computes the authority-constrained set from the tree as it stands. Then, unless
 * the tree is empty or the user set allows anyPolicy, it prunes the tree against the user's
 * initial policy set before computing the user-constrained set.
 */
package net.belrerix.secuInter;

import java.util.ArrayList;

public class PolicyTree {
    /**
     * One ArrayList of Node per depth, with index 0 as the top level; no method in this class
     * removes a level, so the level count stays the same after pruning.
     */
    ArrayList levellist = new ArrayList();
    /**
     * Emptiness is judged by this field alone; the delete methods set it to null when they remove
     * a node that has no parent.
     */
    Node root;
    /**
     * Filled by getvalid_policy_node_set with every node whose parent is anyPolicy.
     */
    private ArrayList valid_policy_node_set = new ArrayList();
    /**
     * Holds the level of each node in valid_policy_node_set at the same index, so the two lists
     * must stay aligned.
     */
    private ArrayList valid_policy_node_level_set = new ArrayList();
    /**
     * Both result sets are replaced wholesale by Final and hold freshly built nodes, not tree
     * nodes.
     */
    private ArrayList authorities_constrained_policy_set = new ArrayList();
    private ArrayList user_constrained_policy_set = new ArrayList();

    public boolean IsNull() {
        if (root == null)
            return true;
        return false;
    }

    /**
     * Returns 0 for an empty tree even when levellist still holds level lists, as it does after
     * deleteAll.
     */
    public int getLevelNum() {
        if (IsNull())
            return 0;
        return levellist.size();
    }

    /**
     * Returns a new list of one level's nodes, so changing the list leaves the tree alone, though
     * the nodes are shared; an empty tree or a level past the deepest gives an empty list.
     */
    public ArrayList getFinalPolicy(int levelno) {
        ArrayList list = new ArrayList();

        if (IsNull()) {
            return list;
        }

        if (levelno >= levellist.size()) {
            return list;
        }

        ArrayList listn = (ArrayList) levellist.get(levelno);

        for (int i = 0; i < listn.size(); i++) {
            list.add(listn.get(i));
        }
        return list;
    }

    public Node getRoot() {
        return root;
    }

    /**
     * Builds the policy set from the current tree as new detached nodes that carry only an OID and
     * qualifiers.
     */
    private ArrayList calcpolicy_set() {
        ArrayList list = new ArrayList();
        if (IsNull()) {
            return list;
        }

        // If any node at the deepest level is anyPolicy, the result is one anyPolicy node and the
        // level scan below is skipped.
        ArrayList listn = (ArrayList) levellist.get(levellist.size() - 1);
        int i;

        for (i = 0; i < listn.size(); i++) {
            Node node = (Node) listn.get(i);
            if (node.PolicyOid.equals(OID.anyPolicy)) {
                Node newnode = new Node();
                newnode.PolicyOid = OID.anyPolicy;
                // Qualifiers come from that node's leaf descendants, or from the node itself when
                // it is a leaf.
                node.getAllQualifier(newnode.QualifierSet);
                list.add(newnode);
                return list;
            }
        }

        // Takes every node from level 1 down whose parent is anyPolicy and which is not anyPolicy
        // itself; for levels [any], [any], [A, B] with A and B under the level-1 node, the result
        // is A and B.
        for (i = 1; i < levellist.size(); i++) {
            listn = (ArrayList) levellist.get(i);

            for (int j = 0; j < listn.size(); j++) {
                Node node = (Node) listn.get(j);

                if (node.parent != null
                        && node.parent.PolicyOid.equals(OID.anyPolicy)
                        && !node.PolicyOid.equals(OID.anyPolicy)) {
                    Node newnode = new Node();
                    newnode.PolicyOid = node.PolicyOid;
                    node.getAllQualifier(newnode.QualifierSet);
                    list.add(newnode);
                }
            }
        }

        return list;
    }

    public ArrayList getAuthorities_constrained_policy_set() {
        return this.authorities_constrained_policy_set;
    }

    public ArrayList getUser_constrained_policy_set() {
        return this.user_constrained_policy_set;
    }

    void addLevel() {
        ArrayList list = new ArrayList();
        levellist.add(list);
    }

    /**
     * The level must already exist, since get throws for an index past the end; NewNode adds
     * missing levels before calling this.
     */
    void addNodeInLevel(int i, Node n) {
        ArrayList list = (ArrayList) levellist.get(i);

        if (list == null) {
            return;
        }

        list.add(n);
    }

    ArrayList getLevel(int i) {
        return (ArrayList) levellist.get(i);
    }

    /**
     * Wraps the single expected policy into a one-element list and delegates to the list form.
     */
    Node NewNode(int level, Node parent, String PolicyOid,
            ArrayList QualifierSet, String ExpectedPolicy) {
        ArrayList list = new ArrayList();
        list.add(ExpectedPolicy);
        return NewNode(level, parent, PolicyOid, QualifierSet, list);
    }

    /**
     * Prunes childless nodes from level i up to level 0; going deep to shallow lets a parent whose
     * last child went at level j be removed in turn at level j-1, while levels below i are not
     * visited.
     */
    void deleteNode(int i) {
        for (int j = i; j >= 0; j--) {
            ArrayList list = (ArrayList) levellist.get(j);

            for (int k = 0; k < list.size(); k++) {
                Node node = (Node) list.get(k);

                if (node.child.size() == 0) {
                    if (node.parent != null) {
                        node.parent.child.remove(node);
                    } else {
                        root = null;
                    }
                    list.remove(node);
                    // Steps back because remove shifted the following nodes down by one.
                    k--;
                }
            }
        }
    }

    /**
     * Unlinks only this node from its parent and from level i; its children keep their parent
     * link, so callers remove them first, as deleteFromIt does.
     */
    void deleteNode(int i, Node node) {
        if (node.parent != null) {
            node.parent.child.remove(node);
            node.parent = null;
        } else {
            root = null;
        }
        ArrayList list = (ArrayList) levellist.get(i);
        list.remove(node);
    }

    /**
     * Walks the levels from deepest to top, unlinking each visited node from its parent and its
     * level list; the level lists stay in levellist, and root is cleared at the end so IsNull
     * reports an empty tree.
     */
    void deleteAll() {
        for (int j = levellist.size() - 1; j >= 0; j--) {
            ArrayList list = (ArrayList) levellist.get(j);

            for (int k = 0; k < list.size(); k++) {
                Node node = (Node) list.get(k);
                if (node.parent != null) {
                    node.parent.child.remove(node);
                } else {
                    root = null;
                }
                list.remove(node);
            }
        }
        root = null;
    }

    /**
     * Links the new node under parent and stores the given qualifier and expected-policy lists
     * themselves, not copies.
     */
    Node NewNode(int level, Node parent, String PolicyOid,
            ArrayList QualifierSet, ArrayList ExpectedPolicy) {
        Node n = new Node();
        n.parent = parent;
        n.PolicyOid = PolicyOid;
        n.QualifierSet = QualifierSet;
        n.ExpectedPolicySet = ExpectedPolicy;

        if (n.parent != null) {
            n.parent.child.add(n);
        }

        // Adds the missing levels up to level; with two levels and level 3, levels 2 and 3 are
        // added as empty lists before the node goes into level 3.
        for (int i = levellist.size(); i <= level; i++) {
            addLevel();
        }
        addNodeInLevel(level, n);
        return n;
    }

    /**
     * Must run before procfromvalid_policy_node_set and isIn_valid_policy_node_set, which read the
     * lists it fills; both lists are cleared first so repeated calls do not pile up.
     */
    void getvalid_policy_node_set() {
        valid_policy_node_set.clear();
        valid_policy_node_level_set.clear();

        for (int i = 0; i < levellist.size(); i++) {
            ArrayList list = (ArrayList) levellist.get(i);

            for (int j = 0; j < list.size(); j++) {
                Node node = (Node) list.get(j);
                Node parent = node.parent;

                if (parent != null) {
                    if (parent.PolicyOid.equals(OID.anyPolicy)) {
                        valid_policy_node_set.add(node);
                        valid_policy_node_level_set.add(new Integer(i));
                    }
                }
            }
        }
    }

    void procfromvalid_policy_node_set(ArrayList user_initial_policy_set) {
        // Index of the deepest level, taken before any deletion.
        int n = levellist.size() - 1;
        int i;
        for (i = 0; i < this.valid_policy_node_set.size(); i++) {
            Node node = (Node) valid_policy_node_set.get(i);
            // Each valid node that is not anyPolicy and is outside the user set is removed with
            // its subtree, starting at its recorded level.
            if (!node.PolicyOid.equals(OID.anyPolicy)) {
                if (!IsInuser_initial_policy_set(user_initial_policy_set,
                        node.PolicyOid)) {
                    deleteFromIt(((Integer) valid_policy_node_level_set.get(i))
                            .intValue(), node);
                }
            }
        }

        if (levellist.size() == (n + 1)) {
            ArrayList list = (ArrayList) levellist.get((n));

            for (i = 0; i < list.size(); i++) {
                Node node = (Node) list.get(i);
                // An anyPolicy node at the deepest level is replaced by one sibling for each user
                // policy that no valid node already carries, and the anyPolicy node is then
                // removed; each sibling uses the policy as its OID and expected policy and shares
                // the anyPolicy node's qualifier list, so user set {A, B} with A already valid
                // adds only B.
                if (node.PolicyOid.equals(OID.anyPolicy)) {
                    ArrayList qualifiers = node.getQualifier();

                    for (int k = 0; k < user_initial_policy_set.size(); k++) {
                        String poid = (String) user_initial_policy_set.get(k);
                        if (!isIn_valid_policy_node_set(poid)) {
                            NewNode(n, node.parent, poid, qualifiers, poid);
                        }
                    }

                    deleteNode(n, node);
                }
            }

            // Removes nodes above the deepest level that have lost all their children; with n
            // equal to 0 the loop inside does nothing.
            deleteNode(n - 1);
        } else {
            if (levellist.size() >= 2) {
                deleteNode(levellist.size() - 2);
            } else {
                deleteAll();
            }
        }
    }

    void Final(ArrayList user_initial_policy_set) {
        // The authority set is taken first because the pruning below changes the tree.
        this.authorities_constrained_policy_set = calcpolicy_set();

        if (IsNull()) {
            this.user_constrained_policy_set = calcpolicy_set();
            return;
        }

        // When the user set holds anyPolicy, no pruning is done and the user set is computed from
        // the same tree.
        if (IsInuser_initial_policy_set(user_initial_policy_set, OID.anyPolicy)) {
            this.user_constrained_policy_set = calcpolicy_set();
            return;
        }

        getvalid_policy_node_set();
        procfromvalid_policy_node_set(user_initial_policy_set);
        this.user_constrained_policy_set = calcpolicy_set();
    }

    boolean isIn_valid_policy_node_set(String oid) {
        for (int i = 0; i < valid_policy_node_set.size(); i++) {
            Node node = (Node) valid_policy_node_set.get(i);
            if (oid.equals(node.PolicyOid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes node and its whole subtree, where i is the node's level and its children sit at i +
     * 1; children go last to first because deleteNode takes each one out of this child list, so
     * counting down keeps the remaining indexes valid, and deleting the root clears the tree.
     */
    void deleteFromIt(int i, Node node) {
        if (node == root) {
            deleteAll();
            return;
        }

        if (node.child.size() != 0) {
            for (int j = node.child.size() - 1; j >= 0; j--) {
                Node tempnode = (Node) node.child.get(j);
                deleteFromIt(i + 1, tempnode);
            }

            this.deleteNode(i, node);
        } else {
            this.deleteNode(i, node);
        }
    }

    /**
     * Compares with equals called on oid, so oid must not be null.
     */
    boolean IsInuser_initial_policy_set(ArrayList user_initial_policy_set,
            String oid) {
        for (int i = 0; i < user_initial_policy_set.size(); i++) {
            if (oid.equals(user_initial_policy_set.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * One tree entry: a policy OID with its qualifiers and expected policies, plus links to its
     * parent and children.
     */
    public class Node {
        String PolicyOid;
        ArrayList QualifierSet = new ArrayList();
        ArrayList ExpectedPolicySet = new ArrayList();
        Node parent;
        ArrayList child = new ArrayList();

        public String getPolicyId() {
            return PolicyOid;
        }

        public ArrayList getQualifier() {
            return QualifierSet;
        }

        public ArrayList getExpectedPolicy() {
            return ExpectedPolicySet;
        }

        public ArrayList getChild() {
            return child;
        }

        public PolicyTree.Node getParent() {
            return parent;
        }

        boolean IsExpectedPolicy(String policyId) {
            for (int i = 0; i < ExpectedPolicySet.size(); i++) {
                if (policyId.equals(ExpectedPolicySet.get(i))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Looks only at direct children, not deeper descendants.
         */
        boolean IsInChild(String policyId) {
            for (int i = 0; i < child.size(); i++) {
                Node node = (Node) child.get(i);
                if (policyId.equals(node.PolicyOid)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Stores the given list itself, so later changes to that list show here.
         */
        void setExpectedPolicy(ArrayList ExpectedPolicyId) {
            ExpectedPolicySet = ExpectedPolicyId;
        }

        /**
         * Appends, without clearing, the qualifiers of every leaf under this node in depth-first
         * child order, or its own qualifiers when it is a leaf; inner nodes' qualifiers are left
         * out and duplicates are kept.
         */
        void getAllQualifier(ArrayList QualifierList) {
            if (this.child == null || this.child.size() == 0) {
                if (QualifierSet != null) {
                    for (int i = 0; i < QualifierSet.size(); i++) {
                        QualifierList.add(QualifierSet.get(i));
                    }
                }
            } else {
                for (int i = 0; i < this.child.size(); i++) {
                    Node node = (Node) this.child.get(i);
                    node.getAllQualifier(QualifierList);
                }
            }
        }
    }
}
