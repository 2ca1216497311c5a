/*
 * Lets a Swing file chooser show folders and files whose extension ends in "xml", ignoring case.
 */
package com.galtavik.mypasswords.gui;

import com.galtavik.mypasswords.Utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter for XML files
 */
class XMLFileFilter extends FileFilter {

    public XMLFileFilter() {
    }

    @Override
    public boolean accept(File file) {
        // Anything that is not a regular file, such as a directory, is accepted so the chooser can
        // still browse folders.
        if (file.isFile()) {
            // The extension check uses endsWith, so an extension such as "myxml" also matches.
            return Utils.getFileExtension(file).toLowerCase().endsWith("xml");
        }
        return true;
    }

    @Override
    public String getDescription() {
        return "XML Files (*.xml)";
    }
}
