/*
 * Builds a small fixed-size start window. A title label, a Start Signing button and a bordered
 * footer label are stacked in one centred column with 30-pixel gaps. The button's handler opens a
 * Signer_Display and disposes this window.
 */
package fendebex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Home window shown by File > Home. Its one button opens a new Signer_Display and closes this
 * page; closing the page ends the program.
 */
public class StartPage extends javax.swing.JFrame {

    public StartPage() {
        initComponents();
        setTitle("PDF Signer 2.0");
        setResizable(false);
        setLocationRelativeTo(null);
        ImageIcon icon = new ImageIcon("images/icon.png");
        Image image = icon.getImage();
        setIconImage(image);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jLabel13 = new javax.swing.JLabel();

        // Applies only to closing from the title bar; the dispose in jButton1ActionPerformed does
        // not trigger it, so the program keeps running with the new window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Font styles are bit flags, so BOLD | ITALIC gives both.
        jLabel1.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 20));
        jLabel1.setForeground(new Color(51, 51, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("PDF Signer 2.0");

        jButton1.setText("Start Signing");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // The company label of Signer_Display.
        jLabel13.setBackground(new Color(204, 255, 255));
        jLabel13.setFont(new Font("MS Reference Sans Serif", Font.BOLD, 9));
        jLabel13.setForeground(new Color(0, 102, 102));
        jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel13.setText("Acme Software Pvt. Lt.");
        // Draws a one-pixel line above and below the label, with none at the sides.
        jLabel13.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(0, 51, 153)));
        // A JLabel paints no background unless it is opaque, so without this the background colour
        // set above would not show.
        jLabel13.setOpaque(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In the single centred column the title starts 320 pixels wide and may stretch, the
        // button stays at 194 pixels, and the footer spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
            .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
            .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel13, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom with 30-pixel gaps, with the footer held at 14 pixels high.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel1)
                .addGap(30, 30, 30)
                .addComponent(jButton1)
                .addGap(30, 30, 30)
                .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // The new window is shown before this one is disposed.
        new Signer_Display().setVisible(true);
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel13;
    // End of variables declaration//GEN-END:variables
}
