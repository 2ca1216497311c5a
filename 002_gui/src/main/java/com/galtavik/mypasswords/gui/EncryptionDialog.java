/*
 * Encrypts and decrypts text and files with a 16-character key typed by the user, in a dialog with
 * two tabs. On the Text tab, the typed text is turned into its encrypted or decrypted form in
 * memory and shown in a second, read-only area. On the File tab, a chosen file of any size is
 * streamed through FileEncryptor into a destination file. Buttons, popup menu items and Escape key
 * presses all go through small handlers to the hand-written methods below. Each file job
 * (FileLoader, FileSaver or FileEncryptor) runs on a new Thread with this dialog as its Observer,
 * and update moves each notification onto the event thread before it changes the shared progress
 * bar or shows a result. contentOfFile connects loading with the save methods: it is filled only
 * when a load finishes and is read when saving.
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
 * The GUI for encrypting and decrypting messages and files
 *
 */
public class EncryptionDialog extends javax.swing.JDialog implements ActionListener, Observer {

    /**
     * Right-click menus for the editable message area and the read-only result area. They are
     * built in createComponents, not in initComponents, so they exist only after the constructor's
     * second step.
     */
    private javax.swing.JPopupMenu popMessage;
    private javax.swing.JPopupMenu popEncrypted;
    /**
     * These menu items have no listener of their own. actionPerformed tells them apart by object
     * identity.
     */
    private javax.swing.JMenuItem mniEncryptedCopy;
    private javax.swing.JMenuItem mniTextPaste;
    private javax.swing.JMenuItem mniTextCopy;
    private javax.swing.JMenuItem mniTextSelectAll;
    private javax.swing.JMenuItem mniEncryptedSelectAll;

    /**
     * Kept so myInitComponents can copy its orientation and font and center the dialog on it, so
     * the constructor needs a non-null parent frame.
     */
    private JFrame parent; // Parent frame of this dialog
    /**
     * Boxed bytes from FileLoader.getContent. Only a FINISHED load message replaces them. The save
     * methods unbox them into a primitive array before encrypting or decrypting.
     */
    private Byte[] contentOfFile; // Content of the loaded file
    /**
     * Set by openLargeFile as soon as a file is picked, before any later prompt is answered, and
     * handed to FileEncryptor as its input.
     */
    private File largeSourceFile; // The source file that we want to encrypt or decrypt
    /**
     * Chosen in a save dialog after the source file. An existing file is used only if the user
     * confirms overwriting it.
     */
    private File largeDestinationFile; // The destination file which is the
    // result of encryption or decryption
    
    /** Creates new form EncryptionDialog */
    public EncryptionDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;
        // The order of these calls matters. initComponents creates progressBar and the text areas
        // and packs the dialog. createComponents builds the menus that the mouse handlers show.
        // myInitComponents then changes components that must already exist.
        initComponents(); // Initializing colponents created automatically
        createComponents(); // Creating and initializing custom compenents
        myInitComponents(); // Some common operations on components
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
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

        // Closing the window disposes the dialog, which is the same end result as closeDialog on
        // Escape.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Encryptor");

        // The status strip holds only the progress bar at its preferred size, and the rest of the
        // width is left as a stretchable gap.
        javax.swing.GroupLayout pnlStatusLayout = new javax.swing.GroupLayout(pnlStatus);
        pnlStatus.setLayout(pnlStatusLayout);
        pnlStatusLayout.setHorizontalGroup(
            pnlStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStatusLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlStatusLayout.setVerticalGroup(
            pnlStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStatusLayout.createSequentialGroup()
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The Escape listener is added to the tabbed pane and to both text areas, because key
        // events go to whichever of them has focus.
        jTabbedPane1.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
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
            @Override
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
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDecryptActionPerformed(evt);
            }
        });
        tlbMain.add(btnDecrypt);

        jPanel1.add(tlbMain, java.awt.BorderLayout.PAGE_START);

        slpMain.setBackground(new java.awt.Color(255, 255, 255));
        // In a vertical split the "left" component is the upper one, so txaMessage sits on top and
        // txaEncrypted below. A resize weight of 0.5 shares any extra height evenly between them.
        slpMain.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        slpMain.setResizeWeight(0.5);

        txaEncrypted.setColumns(20);
        // The result area is read-only, so its popup offers Select All and Copy but no Paste.
        txaEncrypted.setEditable(false);
        txaEncrypted.setLineWrap(true);
        txaEncrypted.setRows(5);
        txaEncrypted.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txaEncryptedMouseClicked(evt);
            }
        });
        txaEncrypted.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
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
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txaMessageMouseClicked(evt);
            }
        });
        txaMessage.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txaMessageKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(txaMessage);

        slpMain.setLeftComponent(jScrollPane1);

        jPanel1.add(slpMain, java.awt.BorderLayout.CENTER);

        // Text is the first tab and File the second. Each tab's toolbar acts only on the controls
        // of its own tab.
        jTabbedPane1.addTab("Text", jPanel1);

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
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenLargeActionPerformed(evt);
            }
        });
        tlbMain2.add(btnOpenLarge);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The File tab's toolbar is 25 pixels tall, with a gap of at least 265 pixels below it
        // that can stretch to fill the tab.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tlbMain2, javax.swing.GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(tlbMain2, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(265, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("File", jPanel4);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jTabbedPane1)
        );
        // Vertically, the tabs come first and the status panel with the progress bar sits under
        // them at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jTabbedPane1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Packing here gives the dialog its preferred size before myInitComponents centers it on
        // the parent.
        pack();
    }

    /**
     * The generated handlers below only forward events to hand-written methods, so any change in
     * behavior belongs in those methods.
     */
    private void btnEncryptActionPerformed(java.awt.event.ActionEvent evt) {
        this.encryptText();
    }

    private void btnDecryptActionPerformed(java.awt.event.ActionEvent evt) {
        this.decryptText();
    }

    private void txaEncryptedMouseClicked(java.awt.event.MouseEvent evt) {
        txaEncryptedMouseClick(evt);
    }

    private void txaMessageMouseClicked(java.awt.event.MouseEvent evt) {
        txaMessageMouseClick(evt);
    }

    private void btnOpenLargeActionPerformed(java.awt.event.ActionEvent evt) {
        this.openLargeFile();
    }

    private void jTabbedPane1KeyPressed(java.awt.event.KeyEvent evt) {
        jTabbedPane1KeyPress(evt);
    }

    private void txaMessageKeyPressed(java.awt.event.KeyEvent evt) {
        txaMessageKeyPress(evt);
    }

    private void txaEncryptedKeyPressed(java.awt.event.KeyEvent evt) {
        txaEncryptedKeyPress(evt);
    }
    
    /**
     * Some common operations on components
     */
    private void myInitComponents() {
        // Setting the compenentOrientation to match its parent`s component orientation
        this.setComponentOrientation(parent.getComponentOrientation());
        
        // Setting the font to match its parent`s font
        this.setFont(parent.getFont());
        
        // Setting the location of this dialog to the center of its parent
        Utils.setCenterOfParent(parent, this);
        
        // Making progress bar invisible at the beginning
        progressBar.setVisible(false);
    }

    /**
     * Encrypting the text in the first page
     */
    private void encryptText() {
        // A null key means the user cancelled or typed a key of the wrong length. In the second
        // case getEncryptionKey has already shown a warning, so nothing more happens here.
        String key = this.getEncryptionKey();
        
        if (key != null) {
            try {
                String text = txaMessage.getText();
                // The whole text is encrypted in one call on the event thread. Any exception,
                // whatever its cause, is reported as an invalid key, and only its message is
                // logged.
                String encrypted = Utils.encrypt(key, text);
                txaEncrypted.setText(encrypted);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Invalid encryption key!",
                        "Error", JOptionPane.ERROR_MESSAGE);
                Logger.log(ex.getMessage());
            }
        }
    }

    /**
     * Getting encryption or decryption key from user
     */
    private String getEncryptionKey() {
        // The icon name is resolved relative to the package of ResourceLoader.
        ImageIcon icon = new ImageIcon(ResourceLoader.class.getResource("key64.png"));
        // With null selection values, showInputDialog shows a free text field. It returns the
        // typed String, or null when the user cancels.
        String key = (String) JOptionPane.showInputDialog(this,
                "Enter your encryption key (16 characters): ", "Key",
                JOptionPane.QUESTION_MESSAGE, icon, null, null);
        
        if (key != null) {
            // Length is counted in Java chars. For example, "abcdefghijklmnop" is accepted, while
            // 15 or 17 characters bring a warning and a null return, which callers treat like a
            // cancel.
            if (key.length() != 16) {
                JOptionPane.showMessageDialog(this, "The key must be 16 characters long!", "Invalid Key",
                        JOptionPane.WARNING_MESSAGE);
                return null;
            } else {
                return key;
            }
        } else {
            return null;
        }
    }

    /**
     * Decrypting the message in the first page
     */
    private void decryptText() {
        String key = this.getEncryptionKey();
        
        if (key != null) {
            try {
                // Ciphertext is read from the upper area, txaMessage, the same area encryptText
                // reads plain text from. The result goes to the lower read-only area, so to
                // decrypt, the user pastes the ciphertext into the top area.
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
     * Create some components manually and add listeners for them
     */
    private void createComponents() {
        // The message area's menu gets Select All, Copy and Paste. The result area's menu gets
        // only Select All and Copy.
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
        
        // All five items share this dialog as their listener, and actionPerformed compares the
        // event source with each field to decide what to do.
        mniEncryptedCopy.addActionListener(this);
        mniTextPaste.addActionListener(this);
        mniTextCopy.addActionListener(this);
        mniTextSelectAll.addActionListener(this);
        mniEncryptedSelectAll.addActionListener(this);
    }

    /**
     * Handles the events of compenents made manually
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        
        if (source == mniTextCopy) {
            // Copy the selected text in txaMessage to clipboard
            String selectedText = txaMessage.getSelectedText();
            // The Copy item was enabled only if the right-click handler found a non-empty
            // selection at the moment the menu opened.
            Utils.setClipboardContents(selectedText, null);
        } else if (source == mniEncryptedCopy) {
            // Copy the selected text in txaEncrypted to clipboard
            String selectedText = txaEncrypted.getSelectedText();
            Utils.setClipboardContents(selectedText, null);
        } else if (source == mniTextPaste) {
            // Put the text in clipboard into txaMessage
            String textInClipboard = Utils.getClipboardContents();
            // Empty or missing clipboard text leaves the area unchanged. Otherwise
            // replaceSelection overwrites the current selection, or inserts at the caret when
            // nothing is selected.
            if (textInClipboard != null && textInClipboard.length() > 0) {
                txaMessage.replaceSelection(textInClipboard);
            }
        } else if (source == mniTextSelectAll) {
            // Select all the text in txaMessage
            txaMessage.requestFocus();
            // Focus is requested first so the selection highlight is shown in the area being
            // selected.
            txaMessage.selectAll();
        } else if (source == mniEncryptedSelectAll) {
            // Select all the text in txaEncrypted
            txaEncrypted.requestFocus();
            txaEncrypted.selectAll();
        }
    }

    private void txaEncryptedMouseClick(java.awt.event.MouseEvent evt) {
        // Only right clicks open the menu. The Copy state is worked out again on each opening, so
        // it matches the selection at that moment.
        if (SwingUtilities.isRightMouseButton(evt)) {
            String selectedText = txaEncrypted.getSelectedText();
            mniEncryptedCopy.setEnabled(selectedText != null && selectedText.length() > 0);
            popEncrypted.show(txaEncrypted, evt.getX(), evt.getY());
        }
    }

    private void txaMessageMouseClick(java.awt.event.MouseEvent evt) {
        if (SwingUtilities.isRightMouseButton(evt)) {
            String clipboardContent = Utils.getClipboardContents();
            // Paste is enabled only when the clipboard holds non-empty text, so an empty clipboard
            // greys it out.
            mniTextPaste.setEnabled(clipboardContent != null && clipboardContent.length() > 0);
            String selectedText = txaMessage.getSelectedText();
            mniTextCopy.setEnabled(selectedText != null && selectedText.length() > 0);
            popMessage.show(txaMessage, evt.getX(), evt.getY());
        }
    }

    /**
     * Open a file to get its content to put encrypted or decrypted
     */
    private void openFile() {
        JFileChooser fileChooser = new JFileChooser();
        int answer = fileChooser.showOpenDialog(this);
        
        if (answer == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The buffer is one hundredth of the file, with a floor of 1024 bytes, so the loader
            // steps the bar about 100 times. A 5,242,880-byte file gives 52,428-byte steps and a
            // maximum of 100. A 50,000-byte file is raised to 1024-byte steps, giving a maximum of
            // 48.
            int buffersize = (int) (file.length() / 100);
            if (buffersize < 1024) {
                buffersize = 1024;
            }
            // Integer division rounds the megabyte count down, so only files of 11 MiB (11,534,336
            // bytes) or more are refused. A file of 10.5 MiB is still loaded.
            if (file.length() / (1024 * 1024) > 10) {
                JOptionPane.showMessageDialog(this, 
                        "Files greater than 10MB are not supported! Go to next tab", 
                        "Big file", JOptionPane.ERROR_MESSAGE);
            } else {
                // The loader runs on its own thread and reports through update, which steps the
                // bar and stores contentOfFile when it gets FINISHED.
                FileLoader fileLoader = new FileLoader(file, buffersize);
                fileLoader.addObserver(this);
                Thread thread = new Thread(fileLoader);
                progressBar.setMinimum(0);
                progressBar.setMaximum((int) (file.length() / buffersize));
                progressBar.setValue(0);
                progressBar.setVisible(true);
                // Making the bar visible changes the status panel, so the dialog is invalidated
                // and repainted before loading starts.
                this.invalidate();
                this.repaint();
                thread.start();
            }
        }
    }

    /**
     * Whenever any Observable object notifies observers this method will be called
     */
    @Override
    public void update(final Observable o, final Object arg) {
        // The observables run on worker threads; their messages are handled on the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            // Posts this same call to the event thread and returns at once, so the branches below
            // only ever run on the thread where Swing components may be changed.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    update(o, arg);
                }
            });
            return;
        }
        // This can be called from FileLoader, FileSaver or FileEncryptor
        // The type of the observable distinguishes the kind of message
        if (o instanceof FileLoader) {
            FileLoader fileLoader = (FileLoader) o;
            // The argument is cast to the message class that matches the observable's type. An
            // argument of another class would throw ClassCastException here.
            FileLoaderMessage message = (FileLoaderMessage) arg;
            
            // contentOfFile is replaced only on FINISHED, so a failed load keeps whatever was
            // loaded before.
            if (message.getMessage() == FileLoaderMessage.PROGRESS) {
                // A part of the file has been loaded
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileLoaderMessage.EXCEPTION) {
                // On a load error the bar is hidden and the loader's own description is shown, and
                // contentOfFile is left unchanged.
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, message.getDescription(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            } else if (message.getMessage() == FileLoaderMessage.FINISHED) {
                // Loading has finished
                progressBar.setVisible(false);
                // The loaded content is taken over only here, after the bar has been hidden.
                contentOfFile = fileLoader.getContent();
            }
        } else if (o instanceof FileSaver) {
            FileSaverMessage message = (FileSaverMessage) arg;
            
            if (message.getMessage() == FileSaverMessage.PROGRESS) {
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileSaverMessage.FINISHED) {
                // The success dialog is modal and is shown before the bar is hidden, so the bar
                // stays on screen until the user closes the message. The FileEncryptor branch
                // hides the bar first.
                JOptionPane.showMessageDialog(this, "Saved successfully!",
                        "Saved", JOptionPane.INFORMATION_MESSAGE);
                progressBar.setVisible(false);
            } else if (message.getMessage() == FileSaverMessage.EXCEPTION) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, message.getDescription(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (o instanceof FileEncryptor) {
            // FileEncryptor sends a code for success, for progress, or for an error in a
            // particular stage. An unlisted code leaves the bar as it is.
            FileEncryptorMessage message = (FileEncryptorMessage) arg;
            
            // An unlisted code leaves the bar as it is.
            if (message.getMessage() == FileEncryptorMessage.MESSAGE_PROGRESS) {
                progressBar.setValue(progressBar.getValue() + 1);
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_FINISHED) {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(this, "Saved successfully!",
                        "Saved", JOptionPane.INFORMATION_MESSAGE);
            } else if (message.getMessage() == FileEncryptorMessage.MESSAGE_EXCEPTION_IN_READING_FILE) {
                // Each error code hides the bar and shows a fixed message for its stage. The
                // detailed description goes only to the log, not to the user.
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
     * Saving loaded data after the encryption
     */
    private void saveEncryptFile() {
        // The key is asked for before the file chooser, so cancelling or mistyping the key skips
        // choosing a file.
        String key = this.getEncryptionKey();
        
        if (key != null) {
            JFileChooser fileChooser = new JFileChooser();
            int answer = fileChooser.showSaveDialog(this);
            
            if (answer == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                boolean fileIsOk = true;
                
                // Any answer other than Yes, including closing the prompt, leaves fileIsOk false
                // and cancels the save.
                if (file.exists()) {
                    answer = JOptionPane.showConfirmDialog(this, "Do you want to overwrite exisiting file?",
                            "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    fileIsOk = answer == JOptionPane.YES_OPTION;
                }
                
                if (fileIsOk) {
                    try {
                        // Each boxed Byte from the last finished load is copied into a primitive
                        // array, because Utils.encrypt takes a byte[].
                        byte[] byteText = new byte[contentOfFile.length];
                        
                        for (int i = 0; i < byteText.length; i++) {
                            byteText[i] = contentOfFile[i];
                        }
                        
                        // The whole buffer is encrypted here on the event thread. Only the writing
                        // is handed to a thread.
                        byte[] encryptedData = Utils.encrypt(key, byteText);
                        // Data is written in 1000-byte chunks. The bar maximum is the length
                        // divided by 1000, rounded down, so 2,500 encrypted bytes give a maximum
                        // of 2.
                        FileSaver fileSaver = new FileSaver(file, encryptedData, 1000);
                        fileSaver.addObserver(this);
                        Thread thread = new Thread(fileSaver);
                        progressBar.setValue(0);
                        progressBar.setMaximum(encryptedData.length / 1000);
                        progressBar.setVisible(true);
                        thread.start();
                        
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, 
                                "Error occured in encryption!", "Error", JOptionPane.ERROR_MESSAGE);
                        Logger.log(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Saving loaded data after the decryption
     */
    private void saveDecryptFile() {
        // Works like saveEncryptFile, except that Utils.decrypt is used and errors are reported as
        // decryption errors.
        String key = this.getEncryptionKey();
        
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
                        
                        for (int i = 0; i < byteText.length; i++) {
                            byteText[i] = contentOfFile[i];
                        }
                        
                        // Any exception from Utils.decrypt, or from setting up the saver, is
                        // caught below, shown as a decryption error and logged.
                        byte[] decryptedData = Utils.decrypt(key, byteText);
                        FileSaver fileSaver = new FileSaver(file, decryptedData, 1000);
                        fileSaver.addObserver(this);
                        Thread thread = new Thread(fileSaver);
                        progressBar.setValue(0);
                        progressBar.setMaximum(decryptedData.length / 1000);
                        progressBar.setVisible(true);
                        thread.start();
                        
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, 
                                "Error occured in decryption!", "Error", JOptionPane.ERROR_MESSAGE);
                        Logger.log(ex.getMessage());                        
                    }
                }
            }
        }
    }

    /**
     * Open BIG files (greater than 10MBs) for encrypting or decrypting
     */
    private void openLargeFile() {
        JFileChooser fileChooser = new JFileChooser();
        int answer = fileChooser.showOpenDialog(this);
        
        if (answer == JFileChooser.APPROVE_OPTION) {
            // The field is set before any checks or prompts, so it keeps this choice even if the
            // user cancels a later step.
            largeSourceFile = fileChooser.getSelectedFile();
            
            // A typed name of a file that does not exist makes the method end without a message.
            if (largeSourceFile.exists()) {
                String result;
                String strSizeOfFile;
                
                // The thresholds are powers of ten but the divisors are powers of 1024. For
                // example, 500,000 bytes is shown as 488.28 kilobytes and 2,000,000 bytes as 1.91
                // megabytes.
                if (largeSourceFile.length() < 1000) {
                    strSizeOfFile = String.format("%d bytes", largeSourceFile.length());
                } else if (largeSourceFile.length() < 1000000) {
                    strSizeOfFile = String.format("%.2f kilobytes", 
                            largeSourceFile.length() / 1024f);
                } else if (largeSourceFile.length() < 1000000000) {
                    strSizeOfFile = String.format("%.2f megabytes", 
                            largeSourceFile.length() / (1024f * 1024f));
                } else {
                    strSizeOfFile = String.format("%.2f gigabytes", 
                            largeSourceFile.length() / (1024f * 1024f * 1024f));
                }
                
                // Passing an array of options makes showInputDialog show a choice list. It returns
                // the chosen String, or null if the user cancels.
                result = (String) JOptionPane.showInputDialog(this, 
                        String.format("<html>Size of your file is <b>%s</b>.<br/>What do you want to do with this file?</html>",  
                        strSizeOfFile),
                        "Encryption / Decryption", JOptionPane.QUESTION_MESSAGE, null, 
                        new String [] {"Encrypt", "Decrypt"}, null);
                
                if (result != null) {
                    // The same chooser is reused for the destination, so it opens in the folder it
                    // last showed.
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
                            // The key is asked for last, after both files are chosen, so
                            // cancelling here drops the whole operation.
                            String strKey = this.getEncryptionKey();
                            
                            if (strKey != null) {
                                // getEncryptionKey counts characters, so this array holds 16 bytes
                                // only when every character takes one byte in UTF-8. Each
                                // multi-byte character adds to the length.
                                byte [] key = strKey.getBytes(Charset.forName("UTF8"));
                                int mode;
                                
                                // The choices come only from the Encrypt/Decrypt list and are
                                // compared ignoring case. The zero fallback keeps the job from
                                // starting.
                                if (result.equalsIgnoreCase("encrypt")) {
                                    mode = FileEncryptor.MODE_ENCRYPTION;
                                } else if (result.equalsIgnoreCase("decrypt")) {
                                    mode = FileEncryptor.MODE_DECRYPTION;
                                } else {
                                    mode = 0;
                                }

                                if (mode != 0) {
                                    // Files are processed in 2 MiB blocks. The bar maximum is the
                                    // file length divided by the block size, rounded down, so a
                                    // 10,485,760-byte file gives 5 and a file under 2 MiB gives 0.
                                    int bufferSize = 2 * 1024 * 1024;
                                    FileEncryptor fileEncryptor = new FileEncryptor(mode, key, largeSourceFile,
                                            largeDestinationFile, bufferSize);
                                    fileEncryptor.addObserver(this);
                                    progressBar.setValue(0);
                                    progressBar.setMaximum((int) (largeSourceFile.length() / bufferSize));
                                    progressBar.setVisible(true);
                                    // The thread starts only after the observer is registered and
                                    // the bar is reset, so even the first notifications find the
                                    // bar ready.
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
     * Close the dialog when esc key is pressed
     */
    private void jTabbedPane1KeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();
        
        // Only Escape closes the dialog. Every other key passes through to the tab pane unchanged.
        if (key == KeyEvent.VK_ESCAPE) {
            this.closeDialog();
        }
    }

    /**
     * Close the dialog
     */
    private void closeDialog() {
        // Hides the dialog and then releases its window resources. All three Escape listeners
        // close it this way.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Close the dialog when esc key is pressed
     */
    private void txaMessageKeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();
        
        // Same Escape rule as for the tab pane, applied to key presses in the editable message
        // area.
        if (key == KeyEvent.VK_ESCAPE) {
            this.closeDialog();
        }
    }

    /**
     * Close the dialog when esc key is pressed
     */
    private void txaEncryptedKeyPress(java.awt.event.KeyEvent evt) {
        int key = evt.getKeyCode();
        
        // Same Escape rule again, for the read-only result area, which can still have keyboard
        // focus.
        if (key == KeyEvent.VK_ESCAPE) {
            this.closeDialog();
        }
    }
    
    private javax.swing.JButton btnDecrypt;
    private javax.swing.JButton btnEncrypt;
    private javax.swing.JButton btnOpenLarge;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel pnlStatus;
    /**
     * The single progress bar is shared by all three kinds of background job. Only update steps
     * it, always on the event thread.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JSplitPane slpMain;
    private javax.swing.JToolBar tlbMain;
    private javax.swing.JToolBar tlbMain2;
    /**
     * The lower, read-only area that receives the result of both encryptText and decryptText.
     */
    private javax.swing.JTextArea txaEncrypted;
    /**
     * The upper, editable area that both encryptText and decryptText read their input from.
     */
    private javax.swing.JTextArea txaMessage;

}
