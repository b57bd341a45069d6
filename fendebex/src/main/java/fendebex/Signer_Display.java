/*
 * Swing window that lists the PDFs waiting in a configured input folder beside those already in a
 * configured output folder, and signs the waiting ones on request. The constructor builds the
 * widgets and then starts thread t1, which calls loadInputFiles and FendeBex.key_detail. The Sign
 * button starts thread t running SignDoc. SignDoc re-reads pdf_signer_config/setup.txt, hands each
 * input PDF to FendeBex through its static SRC and DEST fields, moves the original into an
 * ORIGINAL subfolder, and reloads the lists after every file. Folder paths, the input file list
 * and most widgets are static fields, shared by the static loader, the worker thread and other
 * classes.
 */
package fendebex;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * The widget fields that loadInputFiles touches are static, so they belong to whichever frame ran
 * initComponents most recently, not to a particular instance.
 */
public class Signer_Display extends JFrame {
    public static String trial_full="";

File selectedFile = null;
    /**
     * Set to the text after "input:" on a setup.txt line. It stays empty until such a line is
     * read, and it keeps its earlier value when a later read finds no usable line.
     */
    static String input_loc="";
    /**
     * Set to the text after "output:" in setup.txt, with the same rules as input_loc. SignDoc
     * writes the signed files and the ORIGINAL folder under it.
     */
    static String output_loc="";
    /**
     * Holds bare file names, not paths, of the PDFs found in input_loc at the last refresh.
     * SignDoc checks its size before signing, and jList3 displays it.
     */
    static Vector Main_File_List = new Vector();
    /**
     * Each absolute path is followed by a comma, the last one included; two files give
     * "/in/a.pdf,/in/b.pdf,".
     */
    static String input_file_paths = "";
    /**
     * Holds the worker for the latest Sign click; each click replaces the reference with a new
     * thread.
     */
    Thread t = null;
    Thread t1 = null;

    /**
     * The icon path is resolved against the working directory, as is the setup file path.
     */
    public Signer_Display() {
        setTitle("PDF Signer 2.0");
        setResizable(false);
        setSize(450, 360);
        setLocationRelativeTo(null);
        ImageIcon icon = new ImageIcon("images/icon.png");
        Image image = icon.getImage();
        setIconImage(image);
        // The widgets are built and packed here, on the constructing thread, so the frame is
        // complete when it is shown.
        initComponents();
        // This catch only covers creating and starting t1; an exception thrown inside run()
        // surfaces on t1 itself.
        try {

            // loadInputFiles and key_detail fill the static labels, lists and text field that
            // initComponents created.
            t1 = new Thread(new Runnable() {

                public void run() {
                    loadInputFiles();
                   FendeBex.key_detail();
                }
            });
            t1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads setup.txt and refreshes both file lists and their path labels. With no setup file, or
     * with an empty input location, only the prompt text changes and the lists keep their
     * contents. Any exception is printed and swallowed, so widgets may be left partly updated.
     * Called from another thread, it runs on the event thread, which paints the lists, and waits.
     */
    public static void loadInputFiles() {
        // EventQueue.invokeAndWait throws if it is called on the event thread itself, hence this
        // check. From a worker such as t, the caller blocks until the reload finishes, so it sees
        // the rebuilt Main_File_List afterwards. Interruption or a failure inside the reload is
        // printed, and the method returns.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        loadInputFiles();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            
            // A relative path, so it depends on the directory the program was started from.
            File setup = new File("pdf_signer_config/setup.txt");
            
            if (setup.exists()) {
                // Lines are decoded with the platform default charset, and the text after the
                // prefix is not trimmed.
                FileInputStream fis = new FileInputStream(setup.getAbsolutePath());
                DataInputStream dis = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                String str = "";
                while ((str = br.readLine()) != null) {
                    // A line "input:/data/in" splits into "" and "/data/in", giving input_loc
                    // "/data/in". A bare "input:" splits to one element and changes nothing. For
                    // "input:/a/input:b" only "/a/" is kept. If several lines match, the last one
                    // wins.
                    if (str.startsWith("input")) {
                        String[] temp = str.split("input:");
                      
                        if (temp.length > 1) {
                            Signer_Display.input_loc = temp[1];
                        }
                    }
                    // Parsed the same way as the input line; "output:/data/out" sets output_loc to
                    // "/data/out".
                    if (str.startsWith("output")) {
                        String[] temp = str.split("output:");
                       
                        if (temp.length > 1) {
                            Signer_Display.output_loc = temp[1];
                        }

                    }
                }
                br.close();
                // With no input location the file lists are left as they were; jLabel2 gets the
                // prompt text but stays hidden, and jLabel9 is set to the empty path.
                if (input_loc.equalsIgnoreCase("")) {
                    Signer_Display.jTextField1.setText("Enter Input Location from Settings!!");
                    jLabel2.setText("Enter Input Location from Settings!!");
                    jLabel2.setVisible(false);
                  
                    jLabel9.setText(input_loc);
                } else {
                    // Both the list and the path string are reset, so they reflect only the
                    // current folder contents.
                    Main_File_List.clear();
                    input_file_paths = "";
                    

                    jLabel9.setText(input_loc);
                    File temp_folder = new File(Signer_Display.input_loc);
                    // A missing or unreadable input folder lists nothing.
                    String[] file_names = temp_folder.list();
                    for (int j = 0; file_names != null && j < file_names.length; j++) {
                        String file = file_names[j];
                        // Child paths are joined with the platform's separator.
                        File temp_f = new File(temp_folder.getAbsolutePath() + File.separator + file);
                        // The suffix test is case-sensitive, so "scan.PDF" is left out. A folder
                        // whose name ends in .pdf is also left out.
                        if (!temp_f.isDirectory() && file.endsWith(".pdf")) {
                            Main_File_List.add(temp_f.getName());
                            input_file_paths += temp_f.getAbsolutePath() + ",";
                        }
                    }

                    System.out.println("SIZE....... " + Main_File_List.size());
                    // The count text follows the size: one file gives "1 Pdf File.", three give "3
                    // Pdf Files.", and none gives the no-files message. Every branch hands the
                    // same vector to jList3.
                    if (Main_File_List.size() == 1) {
                        System.out.println("111..... " + Main_File_List.size());
                        Signer_Display.jTextField1.setText("" + Main_File_List.size() + " Pdf File.");

                        Signer_Display.jList3.setListData(Main_File_List);
                    } else if (Main_File_List.size() == 0) {
                        System.out.println("000..... " + Main_File_List.size());
                        Signer_Display.jTextField1.setText("No files availbale at Input!!");
                        jLabel2.setText("No files availbale at Input!!");
                        Signer_Display.jList3.setListData(Main_File_List);
                        jLabel2.setVisible(false);
                    } else {
                        System.out.println("ELSE..... " + Main_File_List.size());
                        Signer_Display.jTextField1.setText("" + Main_File_List.size() + " Pdf Files.");
                        jLabel2.setText("");
                        jLabel2.setVisible(false);
                        Signer_Display.jList3.setListData(Main_File_List);
                    }

                        System.out.println("output loc--"+output_loc);

                        // The path is trimmed only for this emptiness test; the untrimmed value is
                        // used to open the folder and is shown in jLabel10.
                        if (!output_loc.trim().equalsIgnoreCase("")) {
                            Signer_Display.jLabel10.setText(output_loc);
                            System.out.println("output loc--"+output_loc);
                            Vector new_files = new Vector();
                            File temp_folder1 = new File(output_loc);
                            // A missing output folder is skipped, leaving new_files empty.
                            if(temp_folder1.exists()){
                            String[] file_names1 = temp_folder1.list();
                            for (int j = 0; j < file_names1.length; j++) {
                                String file = file_names1[j];
                                File temp_f = new File(temp_folder1.getAbsolutePath() + File.separator + file);
                                if (!temp_f.isDirectory() && file.endsWith(".pdf")) {
                                    new_files.add(temp_f.getName());
                                }

                            }
                            }
                            System.out.println("--"+new_files.size());
                            // jList2 gets new data only when at least one signed PDF is found;
                            // otherwise it keeps showing its previous entries.
                            if(new_files.size()>0){
                            jList2.setListData(new_files);
                            }
                        }else{
                            Signer_Display.jLabel10.setText("");
                        }
                }
           } else {
                  // Without setup.txt only the prompt changes, and the path labels keep whatever
                  // text they had before.
                  Signer_Display.jTextField1.setText("Enter Input Location from Settings!!");
                jLabel2.setVisible(false);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        jButton1 = new JButton();
        jTextField1 = new JTextField();
        jLabel3 = new JLabel();
         jLabel5 = new JLabel();
        jComboBox1 = new JComboBox();
        jScrollPane2 = new JScrollPane();
        jList2 = new JList();

        jLabel6 = new JLabel();
        
        jSeparator1 = new JSeparator();
        
        row_count_no = new JLabel();
        jLabel7 = new JLabel();

        jScrollPane3 = new JScrollPane();
        jList3 = new JList();
        jLabel8 = new JLabel();
        jLabel13 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jButton2 = new JButton();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem3 = new JMenuItem();

        jMenu3 = new JMenu();
        jMenuItem4 = new JMenuItem();
        jMenuItem5 = new JMenuItem();
        jMenu4 = new JMenu();
        jMenuItem6 = new JMenuItem();
        jMenuItem7 = new JMenuItem();

       setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jLabel1.setText("Input PDF :");

        jButton1.setText("Sign");
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Read-only, because it shows the file count or prompt that loadInputFiles writes.
        jTextField1.setEditable(false);
        jTextField1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });

        jLabel3.setText("Signature of :");

        jLabel5.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 11));
        jLabel5.setForeground(new Color(51, 51, 255));
        jLabel5.setText("READY TO SIGN...");
        // The signed-files list allows a single selection; a double-click opens the selected file
        // through jList2MouseClicked.
        jList2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList2.setToolTipText("Double Click to View File");
        jList2.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                jList2MouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jList2);

        jLabel6.setText("Original Files :");
       jSeparator1.setForeground(new   Color(0,51,51) );
        row_count_no.setForeground(new  Color( 102, 153, 0)); 
         jLabel7.setForeground(new Color(255,0,0));
       
        // The input list has a single selection but no listener, so it only displays the waiting
        // files.
        jList3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        jScrollPane3.setViewportView(jList3);
        
        jLabel8.setText("Signed Files :");

        jLabel13.setBackground(new Color(204, 255, 255));
        jLabel13.setFont(new Font("MS Reference Sans Serif", Font.BOLD, 9)); // NOI18N
        jLabel13.setForeground(new Color(0, 102, 102));
        jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel13.setText("Acme Software Pvt. Lt.");
        jLabel13.setToolTipText("");
        // A one-pixel line above and below the footer label, with none at the sides.
        jLabel13.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(0, 51, 153)));
        jLabel13.setOpaque(true);
        
        jLabel4.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 11));
        jLabel4.setText("STATUS: ");

        jButton2.setText("Refresh");
        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel9.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel9.setToolTipText("Input");
        jLabel9.setMaximumSize(new Dimension(50, 13));
        jLabel9.setPreferredSize(new Dimension(214, 13));

        jLabel10.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel10.setPreferredSize(new Dimension(234, 13));

        jMenu1.setText("File");

        // Shortcuts: Ctrl+H Home, Ctrl+Q Exit, Alt+C Configuration, Ctrl+P Print and Ctrl+E Email;
        // the two History items have no shortcut.
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        jMenuItem1.setText("Home");
        jMenuItem1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        jMenuItem2.setText("Exit");
        jMenuItem2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Settings");

        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK));
        jMenuItem3.setText("Configuration");
        jMenuItem3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Tools");
        
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        jMenuItem4.setText("Print");
        jMenuItem4.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem4);
        
        jMenuItem5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        jMenuItem5.setText("Email");
        jMenuItem5.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem5);
        jMenuBar1.add(jMenu3);

        jMenu4.setText("History");
        
        jMenuItem6.setText("Print Log");
        jMenuItem6.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem6);
        
        jMenuItem7.setText("Email Log");
        jMenuItem7.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem7ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem7);
        
        jMenuBar1.add(jMenu4);


        setJMenuBar(jMenuBar1);

        // GroupLayout needs every component it places to appear in both the horizontal and the
        // vertical group. A widget added to only one of them makes the layout throw when the frame
        // is laid out.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally a full-width footer label sits above a 10-pixel margin. After that margin
        // come a left block and a right block. The left block holds the input row with Refresh
        // beside it, the signature row, the Sign button, the two lists side by side with their
        // headings and path labels, and the status row. The right block holds jLabel7, jSeparator1
        // and row_count_no, which get colours but no text here.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(29, 29, 29)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(jLabel2))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addGap(18, 18, 18)
                                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(84, 84, 84)
                                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton2)
                        .addGap(81, 81, 81))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6)
                            .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 231, GroupLayout.PREFERRED_SIZE))
                        .addGap(14, 14, 14)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel8)
                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(313, 313, 313)
                                .addComponent(jLabel7)
                                .addGap(133, 133, 133))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(row_count_no)
                                        .addGap(61, 61, 61)))
                                .addContainerGap())))))
        );
        // Vertically the rows run top to bottom with 18-pixel gaps, both list panes at 103 pixels,
        // the status row at 22 and the footer at 14. The flexible gap above the list headings
        // absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jButton2))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jLabel8))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(27, 27, 27)
                    .addComponent(jLabel7)
                    .addGap(101, 101, 101)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 33, Short.MAX_VALUE)
                    .addComponent(row_count_no)
                    .addGap(172, 172, 172)))
        );

        // pack() resizes the frame to the layout's preferred size, replacing the 450 by 360 set in
        // the constructor; setResizable(false) then keeps it at that size.
        pack();
    }

    private void jTextField1ActionPerformed(ActionEvent evt) {
       
    }

    /**
     * Signing runs on a new thread so the event thread stays free to repaint the status label as
     * each file is processed. Only failures in creating or starting the thread reach this catch.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
         try {
       
            t = new Thread(new Runnable() {

                public void run() {
                    SignDoc();
                }
            });
            t.start();

     } catch (Exception e) {
            e.printStackTrace();

        }
        
    }

    /**
     * Runs on worker thread t. It needs at least one listed input file and a signature other than
     * index 0. Each input PDF is signed into the output folder, then the original is moved to
     * the output folder's ORIGINAL folder, replacing any copy there with the same name.
     */
    public void SignDoc() {
        
        try {
            
            // Counts only the entries actually signed, not every entry in the input folder.
            int tot_files=0;
            
                    // Checks the list from the last refresh, not a fresh scan of the folder; an
                    // empty list shows the no-input message and signs nothing.
                    if(Main_File_List.size()!=0){
                        
                        // Index 0 of the signature box counts as no signature chosen.
                        if(jComboBox1.getSelectedIndex()!=0){
                            // setup.txt is read again so a location saved since the last refresh
                            // takes effect. Without the file, the locations already held are used.
                            File setup = new File("pdf_signer_config/setup.txt");
            
            if (setup.exists()) {
                FileInputStream fis1 = new FileInputStream(setup.getAbsolutePath());
                DataInputStream dis1 = new DataInputStream(fis1);
                BufferedReader br = new BufferedReader(new InputStreamReader(dis1));
                String str = "";
                while ((str = br.readLine()) != null) {
                    if (str.startsWith("input")) {
                        String[] temp = str.split("input:");
                        if (temp.length > 1) {
                            Signer_Display.input_loc = temp[1];
                        }
                    }
                    if (str.startsWith("output")) {
                        String[] temp = str.split("output:");
                        if (temp.length > 1) {
                            Signer_Display.output_loc = temp[1];
                        }
                    }
                }
                br.close();
            }
            // mkdir() creates only the ORIGINAL level. If output_loc itself does not exist, mkdir
            // returns false, and the first move then throws into the error branch.
            File Original_folder = new File(Signer_Display.output_loc + File.separator + "ORIGINAL");
                    if (!Original_folder.exists()) {
                        System.out.println("ori--"+Original_folder);
                        Original_folder.mkdir();
                    }
                    File inp = new File(Signer_Display.input_loc);
                   
                    // The loop reads the input folder directly, so PDFs added since the last
                    // refresh are signed too. If input_loc is not a readable directory,
                    // listFiles() returns null and the length check throws into the error branch.
                    File[] inpf = inp.listFiles();
                    for (int i = 0; i < inpf.length; i++) {
                        jButton1.disable();
                        int totalFiles=0;
                        if (inpf[i].isFile()) {
                           // The denominator counts every entry, folders and non-PDFs included.
                           // With a.pdf, notes.txt and b.pdf listed in that order, a.pdf shows
                           // "1/3" and b.pdf shows "3/3". Entries that are not PDFs use no number,
                           // so gaps appear.
                           totalFiles = inpf.length - 1; 
                        }
                        
                        if (inpf[i].isFile() && inpf[i].toString().endsWith(".pdf")) {
                            
                            jLabel5.setText((i+1) + "/" + (totalFiles+1) + " SIGNING FILES PLEASE WAIT...");
                            jLabel5.setForeground(Color.blue);
                        // The last four characters, ".pdf", are dropped and " [Signed].pdf" is
                        // added, so "report.pdf" is written as "report [Signed].pdf" in the output
                        // folder.
                        String f = inpf[i].getName().substring(0, inpf[i].getName().length() - 4) + " [Signed].pdf";
                        FendeBex.SRC = inpf[i].getAbsolutePath();
                        FendeBex.DEST = Signer_Display.output_loc + File.separator + f;
                        // SRC and DEST are set for this file just before init() runs. init() runs
                        // on this worker thread, so the move below waits until it returns.
                        FendeBex.init();
                        File orgFile = new File(Original_folder.getAbsolutePath() + File.separator + inpf[i].getName());
                        // An older copy with the same name is removed first so it does not block
                        // moving the original into ORIGINAL. The move also crosses volumes, and a
                        // failed move ends the run with the error status.
                        if (orgFile.exists()) {
                            orgFile.delete();
                        }
                        Files.move(inpf[i].toPath(), orgFile.toPath());
                        // Runs on the event thread while this worker waits. The input list shrinks
                        // and the signed list grows after each file, and Main_File_List is rebuilt
                        // from the folder.
                        loadInputFiles();
                        // Counts the PDFs signed, for the success message below.
                        tot_files++;
                       }
                    }
                    
                    // checkException is read from FendeBex. When it is false after the
                    // loop, no signing error was flagged during this run.
                    if (FendeBex.checkException==false) {
                            jLabel5.setText(tot_files+" FILES SIGNED SUCCESSFULLY ...");
                            jLabel5.setForeground(new Color(0, 153, 0));
                      loadInputFiles();
                        } 
                        else {
                      loadInputFiles();
                      }
                    
                    // Cleared after the check, so the next run's check starts from false.
                    FendeBex.checkException=false;
                    jButton1.enable();
        }else{
                        
                            jLabel5.setText("SELECT SIGNATURE FIRST!");
                            jLabel5.setForeground(Color.red);
                           // Moves focus to the signature box so the user can pick one at once.
                           jComboBox1.requestFocus();
        
                        }
    }else{
       
          jLabel5.setText("NO INPUT FILES AVAILABLE!");
                            jLabel5.setForeground(Color.red);
          
    }
            
        
        
          }catch (Exception e) {
              System.out.println("----DISPLAY ERROR-------");
                            jLabel5.setText("ERROR IN SIGNING...");
                            jLabel5.setForeground(Color.red);
        loadInputFiles();
            e.printStackTrace();
        }

    }

    /**
     * dispose() closes this frame without triggering EXIT_ON_CLOSE, which applies only to the
     * window's close control, so the process keeps running and StartPage is shown afterwards on
     * the event thread.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        System.out.println("--Home--");
        Signer_Display.this.dispose();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new StartPage().setVisible(true);
            }
        });
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        System.out.println("--Config--");
        System.out.println("Clicked config");
        // rootPaneCheckingEnabled is true once the frame has been built, and it is passed as the
        // dialog's second argument. This handler does not reload the lists afterwards; new
        // locations show after Refresh or the next Sign, which re-reads setup.txt.
        Config_dialog cd = new Config_dialog(this, rootPaneCheckingEnabled);
        cd.setVisible(true);

    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {

        System.out.println("--Exit--");
       // System.exit ends the JVM at once, along with any signing thread t still running.
       System.exit(0);
    }

    /**
     * Reacts only to double-clicks. The row under the pointer is only logged; the file opened is
     * the selected value, which the first click of the pair has already selected. With no
     * selection the path ends in "null", and the failed open is printed.
     */
    private void jList2MouseClicked(MouseEvent evt) {
        JList list = (JList) evt.getSource();
        if (evt.getClickCount() == 2) {
            int index = list.locationToIndex(evt.getPoint());
            System.out.println("index: " + index);
            String path = output_loc + File.separator + jList2.getSelectedValue();
            System.out.println("PATH.. " + path);
            Desktop desktop = Desktop.getDesktop();
            try {
                File file = new File(path);
                desktop.open(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the signature box before FendeBex.key_detail() runs, then reloads both lists. On the
     * event thread loadInputFiles does its work directly instead of handing it over.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        jComboBox1.removeAllItems();
        FendeBex.key_detail();

        loadInputFiles();
    }

    /**
     * Each Tools and History item opens its own dialog with this frame as the first argument and
     * the frame's rootPaneCheckingEnabled flag as the second.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt) {
          System.out.println("Clicked print");
        Print_Dialog pd = new Print_Dialog(this, rootPaneCheckingEnabled);
        pd.setVisible(true);   
    }
    
    private void jMenuItem5ActionPerformed(ActionEvent evt) {                                          
        System.out.println("Clicked Email");
        Email_Dialog ed = new  Email_Dialog(this, rootPaneCheckingEnabled);
        ed.setVisible(true);
    } 
    private void jMenuItem6ActionPerformed(ActionEvent evt) {                                          
        System.out.println("Clicked print log");
        Print_Log_Dialog pld = new  Print_Log_Dialog(this, rootPaneCheckingEnabled);
        pld.setVisible(true);
    } 
    private void jMenuItem7ActionPerformed(ActionEvent evt) {                                          
        System.out.println("Clicked Email log");
        Email_Log_Dialog emd = new Email_Log_Dialog(this, rootPaneCheckingEnabled);
        emd.setVisible(true);
    } 
    /** @param args the command line arguments */
    public static void main(String args[]) {
        try {
            // The look and feel is set before any frame is built, so every widget uses the system
            // style; if it fails, the failure is logged and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Signer_Display.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Signer_Display.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Signer_Display.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Signer_Display.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The frame is built and shown on the event thread; its constructor then starts the
        // background load.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new Signer_Display().setVisible(true);
            }
        });
    }
    
    private JButton jButton1;
    private JButton jButton2;
      /**
       * The path labels and jLabel2 are static so the static loadInputFiles can write them without
       * a frame reference.
       */
      private static JLabel jLabel10;
    private static JLabel jLabel9;
    private JLabel jLabel1;
    
    private JLabel jLabel13;
    private static JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    /**
     * Status line written by SignDoc for progress, success and error messages; being public and
     * static, any class in the program can write it too.
     */
    public static  JLabel jLabel5;
    private JLabel jLabel6;
  static  JLabel jLabel7;
    private JLabel jLabel8;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItem7;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    /**
     * Signature choices, where index 0 means none is chosen; Refresh empties it before
     * FendeBex.key_detail() runs.
     */
    public static JComboBox jComboBox1;
    /**
     * Signed PDFs in output_loc, listed by file name; the double-click handler joins the selected
     * name to output_loc to open it.
     */
    public static JList jList2;
    
    /**
     * Shows Main_File_List, the PDFs still waiting in input_loc.
     */
    public static JList jList3;
    /**
     * Shows the waiting-file count or a prompt, as set by loadInputFiles.
     */
    public static JTextField jTextField1;
    public static JLabel row_count_no;
    
    // End of variables declaration                   
    
}
