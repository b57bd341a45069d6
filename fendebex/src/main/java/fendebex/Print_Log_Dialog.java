package fendebex;

import java.awt.Frame;

/**
 * Shows the print log: the PrintData_yyyyMMdd files of pdf_signer_config/PrintLogFiles, as
 * Email_Log_Dialog shows the mail log.
 */
public class Print_Log_Dialog extends Email_Log_Dialog {

    static final String PRINT_FOLDER = "PrintLogFiles";
    static final String PRINT_PREFIX = "PrintData_";

    public Print_Log_Dialog(Frame parent, boolean modal) {
        super(parent, modal, "Print Log", PRINT_FOLDER, PRINT_PREFIX);
    }
}
