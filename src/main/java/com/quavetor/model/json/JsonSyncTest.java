/*
 * Swing demo that keeps a second JSON tree in step with a first through update events. Import
 * parses typed JSON, shows it on the left and clones it for the right. For an object or array
 * root, it also registers a listener that replays each event the source fires into the clone
 * through processUpdate. Enter on the left tree writes typed JSON at the selected node's path and
 * Delete erases it, and the right tree changes only through that listener.
 */
package com.quavetor.model.json;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class JsonSyncTest
{
    public static void main(String[] args) throws ParseException
    {
        final JFrame frame = new JFrame();
        
        frame.getContentPane().setLayout(new BorderLayout());
        
        // The roots start as null, so both trees stay empty until Import runs; passing false makes
        // leaf status follow isLeaf instead of getAllowsChildren.
        final DefaultTreeModel treeModel1 = new DefaultTreeModel(null,false);
        final JTree srcTree = new JTree(treeModel1);
        frame.getContentPane().add(srcTree,"West");
        
        final DefaultTreeModel treeModel2 = new DefaultTreeModel(null,false);
        frame.getContentPane().add(new JTree(treeModel2),"East");
        
        JButton importButton = new JButton();
        List<AbstractAction> actions = new ArrayList<AbstractAction>(2);
        srcTree.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                super.keyPressed(e);
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    // A parse failure is printed and leaves newData null, so nothing changes.
                    String jsonText = JOptionPane.showInputDialog(frame, "Enter JSON data:");
                    JsonElement newData = null;
                    try
                    {
                        newData = JsonParser.parse(jsonText);
                    }
                    catch (ParseException e1)
                    {
                        e1.printStackTrace();
                    }
                    if(newData != null && srcTree.getSelectionPath() != null)
                    {
                        List<String> path = ((JsonElementTreeNode)srcTree.getSelectionPath().getLastPathComponent()).getJsonPath();
                        // An empty path means the root node is selected, so the left tree gets a
                        // new root, and that root is not linked to the right tree.
                        if(path.size() == 0)
                        {
                            treeModel1.setRoot(new JsonElementTreeNode(null, newData,treeModel1));
                        }
                        else
                        {
                            // Deeper paths are applied inside the element held by the left model's
                            // root node.
                            JsonUtil.setElementAtPath((JsonElement)((JsonElementTreeNode)treeModel1.getRoot()).getUserObject(), path, newData);
                        }
                    }
                }
                else if (e.getKeyCode() == KeyEvent.VK_DELETE && srcTree.getSelectionPath() != null)
                {
                    List<String> path = ((JsonElementTreeNode)srcTree.getSelectionPath().getLastPathComponent()).getJsonPath();
                    if(path.size() == 0)
                    {
                        // Deleting the root only empties the left tree; the right tree keeps its
                        // copy.
                        treeModel1.setRoot(null);
                    }
                    else
                    {
                        JsonUtil.eraseElementAtPath((JsonElement)((JsonElementTreeNode)treeModel1.getRoot()).getUserObject(), path);
                    }
                }
            }
        });
        actions.add(new AbstractAction("Import")
        {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String jsonText = JOptionPane.showInputDialog(frame, "Enter JSON data:");
                JsonElement parse = null;
                try
                {
                    parse = JsonParser.parse(jsonText);
                }
                catch (ParseException e1)
                {
                    e1.printStackTrace();
                }
                if(parse != null)
                {
                    treeModel1.setRoot(new JsonElementTreeNode(null,parse,treeModel1));
                    // The clone is the mirror's starting state, and after this it changes only
                    // through processUpdate in the listeners below.
                    final JsonElement sync = parse.clone();
                    // A scalar root is shown in both trees but gets no listener, so the two are
                    // never linked.
                    if(parse.isObject())
                    {
                        parse.asObject().addJsonUpdateListener(new JsonUpdateListener()
                        {
                            @Override
                            public void handleJsonEvent(JsonUpdateEvent event)
                            {
                                // Event paths are relative to the source root, and they fit the
                                // clone because the two trees start out identical.
                                sync.asObject().processUpdate(event);
                            }
                        });
                    }
                    else if(parse.isArray())
                    {
                        parse.asArray().addJsonUpdateListener(new JsonUpdateListener()
                        {
                            @Override
                            public void handleJsonEvent(JsonUpdateEvent event)
                            {
                                sync.asArray().processUpdate(event);
                            }
                        });
                    }
                    treeModel2.setRoot(new JsonElementTreeNode(null,sync,treeModel2));
                    
                }
            }
            
        });
        
        importButton.setAction(actions.get(0));
        
        JPanel flowPane = new JPanel();
        flowPane.add(importButton);
        frame.getContentPane().add(flowPane,"South");
       
        frame.setMinimumSize(new Dimension(600,700));
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        
    }
}
