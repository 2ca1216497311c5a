/*
 * Builds a Swing dialog with three tabs that encrypt and decrypt using a 16-character key typed by
 * the user: text in an editable area, a file of roughly 10 MB or less held in memory, and a file
 * of any size streamed from a source to a destination. Text work runs directly on the event thread
 * through Utils.encrypt and Utils.decrypt. File work starts a new thread per task running a
 * FileLoader, FileSaver or FileEncryptor, with this dialog registered as its Observer. update()
 * moves each notification onto the event thread, advances the shared progress bar and reports
 * completion or errors. The in-memory path needs a finished load first: the save buttons encrypt
 * or decrypt the bytes in contentOfFile, and they stay disabled until a non-empty load completes.
 */
package com.galtavik.mypasswords.gui;

import com.galtavik.mypasswords.Logger;
import com.galtavik.mypasswords.Utils;
import com.galtavik.mypasswords.io.FileEncryptor;
import com.galtavik.mypasswords.io.FileEncryptorMessage;
import com.galtavik.mypasswords.io.FileLoader;
import com.galtavik.mypasswords.io.FileLoaderMessage;
import com.galtavik.mypasswords.io.FileSaver;
import com.galtavik.mypasswords.io.FileSaverMessage;
import com.galtavik.mypasswords.resource.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The dialog for text and file Encryption/Decryption
 */
public class EncryptionDialog extends javax.swing.JDialog implements
        ActionListener, Observer {

    /**
     * Right-click menu for the editable message area, offering Select All, Copy and Paste; built
     * in createComponents and shown by txaMessageMouseClick.
     */
    private JPopupMenu popMessage;
    /**
     * Right-click menu for the read-only result area, offering only Select All and Copy, since
     * that area cannot be edited.
     */
    private JPopupMenu popEncrypted;
    private JMenuItem mniEncryptedCopy;
    private JMenuItem mniTextPaste;
    private JMenuItem mniTextCopy;
    private JMenuItem mniTextSelectAll;
    private JMenuItem mniEncryptedSelectAll;
    /**
     * Owner frame, kept so myInitComponents can copy its orientation and font and center this
     * dialog over it.
     */
    private JFrame parent;
    /**
     * Bytes of the last file loaded on the "File" tab, boxed as Byte and set when a FileLoader
     * reports FINISHED; null until then, and the save methods unbox it into a byte[] before
     * encrypting or decrypting.
     */
    private Byte[] contentOfFile;
    /**
     * Source and destination chosen on the large-file tab; openLargeFile sets both before it hands
     * them to a FileEncryptor.
     */
    private File largeSourceFile;
    private File largeDestinationFile;

    /**
     * Creates new form EncryptionDialog
     * @param parent
     * @param modal 
     */
    public EncryptionDialog(JFrame parent, boolean modal) {
        // The modal flag goes to JDialog, so a modal dialog blocks input to the parent frame while
        // it is open.
        super(parent, modal);
        this.parent = parent;
        // Order matters: myInitComponents touches progressBar, lblFileInfo and the save buttons,
        // which only exist after initComponents has built them; createComponents builds the popup
        // menus that the text areas' mouse handlers show.
        initComponents();
        createComponents();
        myInitComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        pnlStatus = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        tlbMain = new javax.swing.JToolBar();
        btnEncrypt = new javax.swing.JButton();
        btnDecrypt = new javax.swing.JButton();
        slpMain = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        txaEncrypted = new javax.swing.JTextArea();
        jScrollPane1 = new javax.swing.JScrollPane();
        txaMessage = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        tlbMain1 = new javax.swing.JToolBar();
        btnOpen = new javax.swing.JButton();
        btnSaveEncrypt = new javax.swing.JButton();
        btnSaveDecrypt = new javax.swing.JButton();
        lblFileInfo = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        tlbMain2 = new javax.swing.JToolBar();
        btnOpenLarge = new javax.swing.JButton();

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        // Closing through the window frame disposes the dialog, matching what the Escape handlers
        // do through closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Encryptor");

        javax.swing.GroupLayout pnlStatusLayout = new javax.swing.GroupLayout(pnlStatus);
        pnlStatus.setLayout(pnlStatusLayout);
        pnlStatusLayout.setHorizontalGroup(
            pnlStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStatusLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(244, Short.MAX_VALUE))
        );
        pnlStatusLayout.setVerticalGroup(
            pnlStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStatusLayout.createSequentialGroup()
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The tab strip and both text areas each get a key listener, so Escape closes the dialog
        // from whichever of them has focus.
        jTabbedPane1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTabbedPane1KeyPressed(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        tlbMain.setBackground(new java.awt.Color(255, 255, 255));
        tlbMain.setFloatable(false);
        tlbMain.setRollover(true);

        btnEncrypt.setBackground(new java.awt.Color(255, 255, 255));
        btnEncrypt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/lock.png"))); // NOI18N
        btnEncrypt.setToolTipText("Encrypt");
        btnEncrypt.setFocusable(false);
        btnEncrypt.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnEncrypt.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnEncrypt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEncryptActionPerformed(evt);
            }
        });
        tlbMain.add(btnEncrypt);

        btnDecrypt.setBackground(new java.awt.Color(255, 255, 255));
        btnDecrypt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/unlock.png"))); // NOI18N
        btnDecrypt.setToolTipText("Decrypt");
        btnDecrypt.setFocusable(false);
        btnDecrypt.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnDecrypt.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnDecrypt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDecryptActionPerformed(evt);
            }
        });
        tlbMain.add(btnDecrypt);

        jPanel1.add(tlbMain, java.awt.BorderLayout.PAGE_START);

        slpMain.setBackground(new java.awt.Color(255, 255, 255));
        // With a vertical split, the "left" component is placed on top and the "right" one below,
        // so txaMessage is the upper pane and txaEncrypted the lower one.
        slpMain.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A weight of 0.5 hands half of any extra height to each pane when the dialog is resized.
        slpMain.setResizeWeight(0.5);

        txaEncrypted.setColumns(20);
        // The lower area only shows results of encryptText and decryptText; users copy from it
        // through its popup menu but cannot type into it.
        txaEncrypted.setEditable(false);
        txaEncrypted.setLineWrap(true);
        txaEncrypted.setRows(5);
        txaEncrypted.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txaEncryptedMouseClicked(evt);
            }
        });
        txaEncrypted.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txaEncryptedKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(txaEncrypted);

        slpMain.setRightComponent(jScrollPane2);

        txaMessage.setColumns(20);
        txaMessage.setLineWrap(true);
        txaMessage.setRows(5);
        txaMessage.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txaMessageMouseClicked(evt);
            }
        });
        txaMessage.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txaMessageKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txaMessage);

        slpMain.setLeftComponent(jScrollPane1);

        jPanel1.add(slpMain, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Text", jPanel1);

        tlbMain1.setBackground(new java.awt.Color(255, 255, 255));
        tlbMain1.setFloatable(false);
        tlbMain1.setRollover(true);

        btnOpen.setBackground(new java.awt.Color(255, 255, 255));
        btnOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/open.png"))); // NOI18N
        btnOpen.setToolTipText("Open file");
        btnOpen.setFocusable(false);
        btnOpen.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnOpen.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenActionPerformed(evt);
            }
        });
        tlbMain1.add(btnOpen);

        btnSaveEncrypt.setBackground(new java.awt.Color(255, 255, 255));
        btnSaveEncrypt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/lock.png"))); // NOI18N
        btnSaveEncrypt.setToolTipText("Encrypt & Save");
        btnSaveEncrypt.setFocusable(false);
        btnSaveEncrypt.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveEncrypt.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveEncrypt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveEncryptActionPerformed(evt);
            }
        });
        tlbMain1.add(btnSaveEncrypt);

        btnSaveDecrypt.setBackground(new java.awt.Color(255, 255, 255));
        btnSaveDecrypt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/unlock.png"))); // NOI18N
        btnSaveDecrypt.setToolTipText("Decrypt & Save");
        btnSaveDecrypt.setFocusable(false);
        btnSaveDecrypt.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSaveDecrypt.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSaveDecrypt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveDecryptActionPerformed(evt);
            }
        });
        tlbMain1.add(btnSaveDecrypt);

        lblFileInfo.setText("File information");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tlbMain1, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
            .addComponent(lblFileInfo, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(tlbMain1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblFileInfo)
                .addContainerGap(254, Short.MAX_VALUE))
        );

        // The 10 MB limit in this title is enforced by the size check in openFile, not by the tab
        // itself.
        jTabbedPane1.addTab("File (up to 10MB)", jPanel3);

        tlbMain2.setBackground(new java.awt.Color(255, 255, 255));
        tlbMain2.setFloatable(false);
        tlbMain2.setRollover(true);

        btnOpenLarge.setBackground(new java.awt.Color(255, 255, 255));
        btnOpenLarge.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/galtavik/mypasswords/resource/open.png"))); // NOI18N
        btnOpenLarge.setToolTipText("Open file");
        btnOpenLarge.setFocusable(false);
        btnOpenLarge.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnOpenLarge.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnOpenLarge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenLargeActionPerformed(evt);
            }
        });
        tlbMain2.add(btnOpenLarge);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tlbMain2, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(tlbMain2, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(274, Short.MAX_VALUE))
        );

        // This tab uses FileEncryptor, which works from the source file to the destination file in
        // 2 MB buffers instead of holding the whole file in memory.
        jTabbedPane1.addTab("Large File (unlimited size)", jPanel4);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog from the preferred sizes in the layouts above; myInitComponents centers
        // it afterwards, once the size is known.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each generated handler below only forwards to a hand-written method, so behavior changes
     * belong in those methods rather than in the generated block.
     */
    private void btnEncryptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEncryptActionPerformed
        encryptText();
    }//GEN-LAST:event_btnEncryptActionPerformed

    private void btnDecryptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDecryptActionPerformed
        decryptText();
    }//GEN-LAST:event_btnDecryptActionPerformed

    private void txaEncryptedMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txaEncryptedMouseClicked
        txaEncryptedMouseClick(evt);
    }//GEN-LAST:event_txaEncryptedMouseClicked

    private void txaMessageMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txaMessageMouseClicked
        txaMessageMouseClick(evt);
    }//GEN-LAST:event_txaMessageMouseClicked

    private void btnOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOpenActionPerformed
        openFile();
    }//GEN-LAST:event_btnOpenActionPerformed

    private void btnSaveEncryptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveEncryptActionPerformed
        saveEncryptFile();
    }//GEN-LAST:event_btnSaveEncryptActionPerformed

    private void btnSaveDecryptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveDecryptActionPerformed
        saveDecryptFile();
    }//GEN-LAST:event_btnSaveDecryptActionPerformed

    private void btnOpenLargeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOpenLargeActionPerformed
        openLargeFile();
    }//GEN-LAST:event_btnOpenLargeActionPerformed

    private void jTabbedPane1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTabbedPane1KeyPressed
        jTabbedPane1KeyPress(evt);
    }//GEN-LAST:event_jTabbedPane1KeyPressed

    private void txaMessageKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txaMessageKeyPressed
        txaMessageKeyPress(evt);
    }//GEN-LAST:event_txaMessageKeyPressed

    private void txaEncryptedKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txaEncryptedKeyPressed
        txaEncryptedKeyPress(evt);
    }//GEN-LAST:event_txaEncryptedKeyPressed

    private void myInitComponents() {
        // Matches the owner frame's text direction and font, then centers the dialog over it.
        setComponentOrientation(parent.getComponentOrientation());
        setFont(parent.getFont());
        Utils.setCenterOfParent(parent, this);
        // The progress bar is hidden until a background load, save or stream starts, and each of
        // those paths hides it again on finish or error.
        progressBar.setVisible(false);
        lblFileInfo.setText("");
        // Both save buttons stay disabled until update() receives a FINISHED load with at least
        // one byte, since saving needs contentOfFile.
        btnSaveEncrypt.setEnabled(false);
        btnSaveDecrypt.setEnabled(false);
    }

    /**
     * Asks for the key and encrypts the whole message area into the result area; a cancelled or
     * wrong-length key leaves both areas untouched.
     */
    private void encryptText() {
        String key = getEncryptionKey();

        if (key != null) {
            try {
                String text = txaMessage.getText();
                // The call is synchronous on the event thread, so very long text keeps the dialog
                // unresponsive until it returns.
                String encrypted = Utils.encrypt(key, text);
                txaEncrypted.setText(encrypted);
            } catch (Exception ex) {
                // Every exception from the cipher call is reported to the user as a bad key, while
                // the real exception message goes only to the log.
                JOptionPane.showMessageDialog(this, "Invalid encryption key!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(ex.getMessage());
            }

        }
    }

    /**
     * Prompts for the key and returns it only when exactly 16 characters were entered; it returns
     * null both for Cancel and for a wrong length, and only the wrong length gets a warning.
     */
    private String getEncryptionKey() {
        ImageIcon icon = new ImageIcon(ResourceLoader.class.getResource("key64.png"));
        // With no selection values, showInputDialog shows a free text field and returns the typed
        // String, or null when the user cancels or closes the prompt.
        String key = (String) JOptionPane.showInputDialog(this,
                "Enter your encryption key (16 characters): ", "Key", JOptionPane.QUESTION_MESSAGE,
                icon, null, null);

        if (key != null) {
            // The length counts Java chars, not bytes: a 16-character key with one non-ASCII
            // letter such as an accented e passes here but becomes 17 bytes once encoded as UTF-8
            // in openLargeFile.
            if (key.length() != 16) {
                JOptionPane.showMessageDialog(this, "The key must be 16 characters long!",
                        "Invalid Key", JOptionPane.WARNING_MESSAGE);
                return null;
            }
        } else
            return null;

        return key;
    }

    /**
     * Same flow as encryptText, but runs Utils.decrypt; a wrong key or text that is not valid
     * cipher text lands in the catch block.
     */
    private void decryptText() {
        String key = getEncryptionKey();

        if (key != null) {
            try {
                // The input is read from the upper message area and the result goes to the lower
                // area, the same direction as encryptText, so cipher text to decrypt has to be
                // placed in the editable area.
                String encrypted = txaMessage.getText();
                String text = Utils.decrypt(key, encrypted);
                txaEncrypted.setText(text);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Invalid encryption key!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(ex.getMessage());
            }
        }
    }

    /**
     * Builds the two popup menus by hand and routes all five menu items to this dialog's
     * actionPerformed, which tells them apart by event source.
     */
    private void createComponents() {
        popMessage = new JPopupMenu();
        popEncrypted = new JPopupMenu();
        mniEncryptedCopy = new JMenuItem("Copy");
        mniTextCopy = new JMenuItem("Copy");
        mniTextPaste = new JMenuItem("Paste");
        mniTextSelectAll = new JMenuItem("Select All");
        mniEncryptedSelectAll = new JMenuItem("Select All");

        popMessage.add(mniTextSelectAll);
        popMessage.add(mniTextCopy);
        popMessage.add(mniTextPaste);

        popEncrypted.add(mniEncryptedSelectAll);
        popEncrypted.add(mniEncryptedCopy);

        // Registering this dialog as listener is what connects these items to actionPerformed; an
        // item added later needs both a listener here and a matching branch there.
        mniEncryptedCopy.addActionListener(this);
        mniTextPaste.addActionListener(this);
        mniTextCopy.addActionListener(this);
        mniTextSelectAll.addActionListener(this);
        mniEncryptedSelectAll.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == mniTextCopy) {
            String selectedText = txaMessage.getSelectedText();
            // Copies only the current selection; the popup disables Copy when nothing is selected,
            // so this branch runs with a non-empty selection when reached through the menu.
            Utils.setClipboardContents(selectedText, null);
        } else if (source == mniEncryptedCopy) {
            String selectedText = txaEncrypted.getSelectedText();
            Utils.setClipboardContents(selectedText, null);
        } else if (source == mniTextPaste) {
            // Paste replaces the current selection, or inserts at the caret when nothing is
            // selected, and does nothing when the clipboard holds no text.
            String textInClipboard = Utils.getClipboardContents();
            if (textInClipboard != null && textInClipboard.length() > 0) {
                txaMessage.replaceSelection(textInClipboard);
            }
        } else if (source == mniTextSelectAll) {
            // Focus is requested before selecting so the selection shows in that area right after
            // the popup closes.
            txaMessage.requestFocus();
            txaMessage.selectAll();
        } else if (source == mniEncryptedSelectAll) {
            txaEncrypted.requestFocus();
            txaEncrypted.selectAll();
        }
    }

    /**
     * Only a right click opens the menu; Copy is enabled just when some text is selected, and the
     * menu appears at the click position.
     */
    private void txaEncryptedMouseClick(java.awt.event.MouseEvent evt) {
        if (SwingUtilities.isRightMouseButton(evt)) {
            String selectedText = txaEncrypted.getSelectedText();
            mniEncryptedCopy.setEnabled(selectedText != null
                    && selectedText.length() > 0);
            popEncrypted.show(txaEncrypted, evt.getX(), evt.getY());
        }
    }

    /**
     * Before the menu opens, Paste is enabled only if the clipboard currently holds non-empty text
     * and Copy only if some text is selected.
     */
    private void txaMessageMouseClick(java.awt.event.MouseEvent evt) {
        if (SwingUtilities.isRightMouseButton(evt)) {
            String clipboardContent = Utils.getClipboardContents();
            mniTextPaste.setEnabled(clipboardContent != null
                    && clipboardContent.length() > 0);

            String selectedText = txaMessage.getSelectedText();
            mniTextCopy.setEnabled(selectedText != null
                    && selectedText.length() > 0);
            popMessage.show(txaMessage, evt.getX(), evt.getY());

        }
    }

    /**
     * Lets the user pick a file, rejects it if too big, and otherwise starts a FileLoader thread
     * whose progress and result arrive through update().
     */
    private void openFile() {
        JFileChooser fileChooser = new JFileChooser();
        int answer = fileChooser.showOpenDialog(this);

        if (answer == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The chunk size aims at about 100 progress steps with a floor of 1 KB: a
            // 5,000,000-byte file gives 50,000-byte chunks, while a 50,000-byte file would give
            // 500 and is raised to 1024.
            int buffersize = (int) (file.length() / 100);
            if (buffersize < 1024)
                buffersize = 1024;

            // Integer division drops the remainder, so a file is refused only from 11 × 1,048,576
            // = 11,534,336 bytes up; for example a 11,000,000-byte file gives 10 and is still
            // loaded.
            if ((file.length() / (1024 * 1024)) > 10) {
                JOptionPane.showMessageDialog(this, "Files greater than 10MB are not supported! Go to next tab",
                        "Big file", JOptionPane.ERROR_MESSAGE);
            } else {
                // The dialog observes the loader, and the loader runs on its own thread so reading
                // does not block the event thread.
                FileLoader fileLoader = new FileLoader(file, buffersize);
                fileLoader.addObserver(this);
                Thread thread = new Thread(fileLoader);

                progressBar.setMinimum(0);
                // The maximum is the number of whole chunks: 50,000 bytes in 1024-byte chunks
                // gives 48, and each PROGRESS message in update() adds one step.
                progressBar.setMaximum((int) (file.length() / buffersize));
                progressBar.setValue(0);
                progressBar.setVisible(true);
                // Forces a relayout and repaint so the newly visible progress bar appears before
                // the load begins.
                invalidate();
                repaint();

                // The thread starts only after the bar is reset and shown, so the first PROGRESS
                // message always finds it at zero.
                thread.start();
            }
        }
    }

    /**
     * Receives notifications from all three background task types and updates the progress bar,
     * the file details and the save buttons according to the message code.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        // The observables run on worker threads; their messages are handled on the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The queued call re-enters update() on the event thread, where the check
                    // above passes and the message is handled below.
                    update(o, arg);
                }
            });
            return;
        }
        // The observable's class picks the branch, and the argument is then cast to that task's
        // own message type; a mismatched argument would throw a ClassCastException here.
        if (o instanceof FileLoader) {
            FileLoader fileLoader = (FileLoader) o;
            FileLoaderMessage message = (FileLoaderMessage) arg;

            // Each PROGRESS message advances the bar by one step, so the maximum set by the caller
            // has to match the number of chunks the task reports.
            if (message.getMessage() == FileLoaderMessage.PROGRESS) {
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileLoaderMessage.EXCEPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, message.getDescription(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            } else if (message.getMessage() == FileLoaderMessage.FINISHED) {
                progressBar.setVisible(false);
                // A finished load replaces any earlier file content, so the save buttons always
                // act on the most recently loaded file.
                contentOfFile = fileLoader.getContent();
                // The HTML table in the label shows the loader's name, byte size and content type
                // for the loaded file.
                lblFileInfo.setText(String.format("<html>" +
                        "<table border='1'>" +
                        "<tr><td><b>File name:</b></td><td>%s</td></tr>" +
                        "<tr><td><b>Size:</b></td><td>%d bytes</td></tr>" +
                        "<tr><td><b>Content type:</b></td><td>%s</td></tr>" +
                        "</table>" +
                        "</html>", fileLoader.getFilename(),
                        fileLoader.getSize(), fileLoader.getMimeType()));

                // An empty file loads without error but leaves both save buttons disabled, since
                // there would be nothing to encrypt or decrypt.
                btnSaveEncrypt.setEnabled(contentOfFile.length > 0);
                btnSaveDecrypt.setEnabled(contentOfFile.length > 0);
            }
        } else if (o instanceof FileSaver) {
            // Save results from saveEncryptFile and saveDecryptFile arrive here; the exception
            // text from the saver is shown to the user as is.
            FileSaverMessage message = (FileSaverMessage) arg;

            if (message.getMessage() == FileSaverMessage.PROGRESS) {
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileSaverMessage.FINISHED) {
                // The message dialog blocks until dismissed, so the progress bar stays visible
                // behind it until the user presses OK.
                JOptionPane.showMessageDialog(this, "Saved successfully!",
                        "Saved", JOptionPane.INFORMATION_MESSAGE);
                progressBar.setVisible(false);
            } else if (message.getMessage() == FileSaverMessage.EXCEPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, message.getDescription(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (o instanceof FileEncryptor) {
            // For the streaming task each failure kind gets its own fixed user message, while the
            // detailed description is only logged.
            FileEncryptorMessage message = (FileEncryptorMessage) arg;

            if (message.getMessage() == FileEncryptorMessage.MESSAGE_PROGRESS) {
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_FINISHED) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Saved successfully!",
                        "Saved", JOptionPane.INFORMATION_MESSAGE);
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION_IN_READING_FILE) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Error happened in reading file!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(message.getDescription());
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION_IN_WRITING_FILE) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Error happened in writing file!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(message.getDescription());
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION_IN_ENCRYPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Error happened in encryption!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(message.getDescription());
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION_IN_DECRYPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Error happened in decryption!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(message.getDescription());
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Error happened!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(message.getDescription());
            }
        }
    }

    /**
     * Encrypts the loaded file's bytes in memory with the entered key and writes the result
     * through a FileSaver thread; the key is asked before the destination is chosen.
     */
    private void saveEncryptFile() {
        String key = getEncryptionKey();

        if (key != null) {
            JFileChooser fileChooser = new JFileChooser();
            int answer = fileChooser.showSaveDialog(this);

            if (answer == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                boolean fileIsOk = true;

                // An existing destination is written only after the user confirms; answering No
                // cancels the save without any message.
                if (file.exists()) {
                    answer = JOptionPane.showConfirmDialog(this, "Do you want to overwrite exisiting file?",
                            "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                    fileIsOk = answer == JOptionPane.YES_OPTION;
                }

                if (fileIsOk) {
                    try {
                        // contentOfFile is non-null here because the button calling this method is
                        // enabled only after a finished load; each Byte is unboxed into the
                        // primitive array the cipher call takes.
                        byte[] byteText = new byte[contentOfFile.length];

                        for (int i = 0; i < byteText.length; i++)
                            byteText[i] = contentOfFile[i];

                        // The whole file is encrypted in one call on the event thread; only the
                        // writing runs in the background.
                        byte[] encryptedData = Utils.encrypt(key, byteText);

                        // The saver writes in 1000-byte chunks, which sets the step size used for
                        // the progress maximum below.
                        FileSaver fileSaver = new FileSaver(file, encryptedData, 1000);
                        fileSaver.addObserver(this);
                        Thread thread = new Thread(fileSaver);
                        progressBar.setValue(0);
                        // For example, 2,500 encrypted bytes give a maximum of 2, because integer
                        // division drops the last partial chunk.
                        progressBar.setMaximum(encryptedData.length / 1000);
                        progressBar.setVisible(true);

                        thread.start();
                    } catch (Exception ex) {
                        // Any failure in the unboxing, cipher call or saver setup is reported
                        // here, and no thread is started.
                        JOptionPane.showMessageDialog(this, "Error occured in encryption!",
                                "Error", JOptionPane.ERROR_MESSAGE);
                        Logger.log(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Mirrors saveEncryptFile but decrypts the loaded bytes, so the loaded file has to be data
     * encrypted with the same key.
     */
    private void saveDecryptFile() {
        String key = getEncryptionKey();

        if (key != null) {
            JFileChooser fileChooser = new JFileChooser();
            int answer = fileChooser.showSaveDialog(this);

            if (answer == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                boolean fileIsOk = true;

                if (file.exists()) {
                    answer = JOptionPane.showConfirmDialog(this, "Do you want to overwrite exisiting file?",
                            "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                    fileIsOk = answer == JOptionPane.YES_OPTION;
                }

                if (fileIsOk) {
                    try {
                        byte[] byteText = new byte[contentOfFile.length];

                        for (int i = 0; i < byteText.length; i++)
                            byteText[i] = contentOfFile[i];

                        // A wrong key or a file that is not valid encrypted data throws here and
                        // is reported by the catch below, so nothing is written.
                        byte[] decryptedData = Utils.decrypt(key, byteText);

                        FileSaver fileSaver = new FileSaver(file, decryptedData, 1000);
                        fileSaver.addObserver(this);
                        Thread thread = new Thread(fileSaver);
                        progressBar.setValue(0);
                        progressBar.setMaximum(decryptedData.length / 1000);
                        progressBar.setVisible(true);

                        thread.start();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Error occured in decryption!",
                                "Error", JOptionPane.ERROR_MESSAGE);
                        Logger.log(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Streams a file of any size: the user picks a source, chooses Encrypt or Decrypt, picks a
     * destination, confirms any overwrite and enters the key, and only then does a FileEncryptor
     * thread start.
     */
    private void openLargeFile() {
        JFileChooser fileChooser = new JFileChooser();
        int answer = fileChooser.showOpenDialog(this);

        if (answer == JFileChooser.APPROVE_OPTION) {
            // The chosen files are kept in fields, so they remain the last large-file selection
            // after this method returns.
            largeSourceFile = fileChooser.getSelectedFile();

            if (largeSourceFile.exists()) {
                String strSizeOfFile;

                // The unit is picked with decimal limits but the value is divided by binary
                // multiples: 1,500,000 bytes is at least 1,000,000 and shows as 1.43 megabytes.
                if (largeSourceFile.length() < 1000)
                    strSizeOfFile = String.format("%d bytes", largeSourceFile.length());
                else if (largeSourceFile.length() < 1000000)
                    strSizeOfFile = String.format("%.2f kilobytes", largeSourceFile.length() / 1024f);
                else if (largeSourceFile.length() < 1000000000)
                    strSizeOfFile = String.format("%.2f megabytes", largeSourceFile.length() / (1024f * 1024f));
                else
                    strSizeOfFile = String.format("%.2f gigabytes", largeSourceFile.length() / (1024f * 1024f * 1024f));

                // Passing an options array makes the input dialog offer a choice between the two
                // strings; it returns the chosen string, or null on cancel.
                String result = (String) JOptionPane.showInputDialog(this,
                        String.format("<html>Size of your file is <b>%s</b>.<br/>" +
                                "What do you want to do with this file?</html>", strSizeOfFile),
                        "Encryption / Decryption", JOptionPane.QUESTION_MESSAGE, null,
                        new String[]{"Encrypt", "Decrypt"}, null);

                if (result != null) {
                    // Reusing the same chooser starts the save dialog in the directory the source
                    // file was picked from.
                    answer = fileChooser.showSaveDialog(this);

                    if (answer == JFileChooser.APPROVE_OPTION) {
                        largeDestinationFile = fileChooser.getSelectedFile();
                        boolean fileIsOk = true;

                        if (largeDestinationFile.exists()) {
                            answer = JOptionPane.showConfirmDialog(this, "Do you want to overwrite exisiting file?",
                                    "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                            fileIsOk = answer == JOptionPane.YES_OPTION;
                        }

                        if (fileIsOk) {
                            // The key is asked last, so cancelling the key prompt after choosing
                            // both files starts nothing.
                            String strKey = getEncryptionKey();

                            if (strKey != null) {
                                // The key is passed to FileEncryptor as UTF-8 bytes, so its byte
                                // length matches 16 only when every character is ASCII.
                                byte[] key = strKey.getBytes(Charset.forName("UTF8"));
                                // The chosen option string is mapped to a FileEncryptor mode; 0
                                // marks anything else and prevents the task from starting.
                                int mode = result.equalsIgnoreCase("encrypt") ? FileEncryptor.MODE_ENCRYPTION :
                                        result.equalsIgnoreCase("decrypt") ? FileEncryptor.MODE_DECRYPTION : 0;

                                if (mode != 0) {
                                    // Each step processes 2 MB (2,097,152 bytes), and the progress
                                    // maximum below counts those steps.
                                    final int bufferSize = 1024 * 1024 * 2;
                                    FileEncryptor fileEncryptor = new FileEncryptor(mode, key, largeSourceFile,
                                            largeDestinationFile, bufferSize);
                                    fileEncryptor.addObserver(this);
                                    progressBar.setValue(0);
                                    // For example, a 10,485,760-byte source gives a maximum of 5;
                                    // a source under 2 MB gives 0.
                                    progressBar.setMaximum((int) (largeSourceFile.length() / bufferSize));
                                    progressBar.setVisible(true);
                                    Thread thread = new Thread(fileEncryptor);

                                    thread.start();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Escape closes the dialog from the tab strip; the two text areas have identical handlers
     * below.
     */
    private void jTabbedPane1KeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();

        if (key == KeyEvent.VK_ESCAPE)
            closeDialog();
    }

    /**
     * Hides and then disposes the dialog, releasing its window resources; background threads that
     * are already running are not stopped here.
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    private void txaMessageKeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();

        if (key == KeyEvent.VK_ESCAPE)
            closeDialog();
    }

    private void txaEncryptedKeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();

        if (key == KeyEvent.VK_ESCAPE)
            closeDialog();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnDecrypt;
    private javax.swing.JButton btnEncrypt;
    private javax.swing.JButton btnOpen;
    private javax.swing.JButton btnOpenLarge;
    private javax.swing.JButton btnSaveDecrypt;
    private javax.swing.JButton btnSaveEncrypt;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JLabel lblFileInfo;
    private javax.swing.JPanel pnlStatus;
    /**
     * One progress bar is shared by the loader, the saver and the streaming encryptor, so each
     * caller resets its value and maximum before starting a task.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JSplitPane slpMain;
    private javax.swing.JToolBar tlbMain;
    private javax.swing.JToolBar tlbMain1;
    private javax.swing.JToolBar tlbMain2;
    /**
     * Read-only result area filled by encryptText and decryptText.
     */
    private javax.swing.JTextArea txaEncrypted;
    /**
     * Editable input area read by both encryptText and decryptText.
     */
    private javax.swing.JTextArea txaMessage;
    // End of variables declaration//GEN-END:variables
}
