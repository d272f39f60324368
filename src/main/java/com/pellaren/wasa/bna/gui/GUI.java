/*
 * Builds a Swing window with three lists and four buttons and forwards every user action to the
 * Main controller, which pushes results back through the three list setters. Data moves left to
 * right: reading a file fills the users list, selecting users lets the controller fill the
 * configurations list, the arrow buttons move configurations into or out of the computations list,
 * and compute asks the controller to calculate. The constructor registers the frame with the
 * controller before its components exist, so the setters work only once construction has finished.
 * showGUI is the entry point and creates the frame on the event dispatch thread.
 */
package com.pellaren.wasa.bna.gui;

import com.pellaren.wasa.bna.Main;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class GUI extends javax.swing.JFrame {

	/**
	 * Receives every button and selection event, and is the object this frame registers itself
	 * with in the constructor.
	 */
	private final Main control;
	
	// Variables declaration - do not modify
	private javax.swing.JButton addButton;
	private javax.swing.JButton computeButton;
	private javax.swing.JButton readFileButton;
	private javax.swing.JButton delButton;
	private javax.swing.JList usersList;
	private javax.swing.JList configurationsList;
	private javax.swing.JList computationsList;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;

	/**
	 * control.setGui runs before initComponents, so during that call every list field is still
	 * null and any list setter reached from it would throw a NullPointerException.
	 */
	public GUI(Main control) {
		this.control = control;
		control.setGui(this);
		initComponents();
	}

	/**
	 * Replaces the whole list model, which clears the current selection; if users were selected,
	 * this fires selectedUsersChanged with an empty array.
	 */
	public void setUserList(Object[] userList) {
		usersList.setListData(userList);
	}

	public void setConfigurationList(Object[] configurationList) {
		configurationsList.setListData(configurationList);
	}

	/**
	 * Positions in this array are the indices the delete button later sends to the controller.
	 */
	public void setComputationList(Object[] computationList) {
		computationsList.setListData(computationList);
	}

    /**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        usersList = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        configurationsList = new javax.swing.JList();
        addButton = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        computationsList = new javax.swing.JList();
        computeButton = new javax.swing.JButton();
        readFileButton = new javax.swing.JButton();
        delButton = new javax.swing.JButton();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        usersList.setName("users"); // NOI18N
        // getValueIsAdjusting is not checked, so the controller is called for every selection
        // change, including intermediate ones while the user is still dragging.
        usersList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                selectedUsersChanged(evt);
            }
        });
        jScrollPane1.setViewportView(usersList);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        configurationsList.setName("userAntennaConfigurations"); // NOI18N
        jScrollPane2.setViewportView(configurationsList);

        // The arrow text shows the direction of the move: --> adds selected configurations to the
        // computations list, and <-- removes selected entries from it.
        addButton.setText("-->");
        addButton.setName("addButton"); // NOI18N
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        computationsList.setName("allAntennaConfigurations"); // NOI18N
        jScrollPane3.setViewportView(computationsList);

        computeButton.setText("compute");
        computeButton.setName("computeButton"); // NOI18N
        computeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                computeButtonActionPerformed(evt);
            }
        });

        readFileButton.setText("read file");
        readFileButton.setName("readFileButton"); // NOI18N
        readFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                readFileButtonActionPerformed(evt);
            }
        });

        delButton.setText("<--");
        delButton.setName("delButton"); // NOI18N
        delButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delButtonActionPerformed(evt);
            }
        });

        // Horizontally the components sit in one row: read button, users list at 154 px,
        // configurations list at 153 px, the two arrow buttons sharing one column, computations
        // list at 119 px, then the compute button.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(readFileButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(delButton, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                    .addComponent(addButton, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(computeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically every component starts at 434 px and may stretch; the add button is fixed at
        // 214 px on top and the delete button below it takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .addComponent(computeButton, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .addComponent(readFileButton, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 214, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(delButton, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Sizes the frame to the preferred sizes set by the layout above.
        pack();
    }

    private void readFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        control.readFile();
    }

    private void selectedUsersChanged(javax.swing.event.ListSelectionEvent evt) {
        // Sends the selected user objects in list order, or an empty array when the selection has
        // been cleared.
        control.selectedUsersChanged(usersList.getSelectedValuesList().toArray());
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // There is no check for an empty selection, so the controller may receive an empty array.
        control.addConfigurationToComputationList(configurationsList.getSelectedValuesList().toArray());
    }

    private void delButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The controller is called only when at least one row is selected; getSelectedIndices
        // returns the indices in ascending order.
        if (computationsList.getSelectedIndices().length > 0) {
            int[] indices = computationsList.getSelectedIndices();
            control.removeConfigurationFromComputationList(indices);
        }
    }

    private void computeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        control.calculateFields();
    }
	
	/**
	 * Returns at once; the frame is built and shown later on the event dispatch thread, and until
	 * then this class has registered no frame with the controller.
	 */
	public static void showGUI(final Main control) {
		System.out.println("start GUI...");
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				GUI gui = new GUI(control);
				gui.setVisible(true);
			}
		});
	}
}
