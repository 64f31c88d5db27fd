package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;

import java.io.File;

/**
 * Summary of a PKCS#7 migration workflow run.
 *
 * <p>Carries the PKCS#7 analysis and the written JOSE output file.
 */
public final class MigrationWorkflowResult {

    private Pkcs7AnalysisResponse analysis;
    private File joseOutput;

    /**
     * Creates an empty migration workflow result.
     */
    public MigrationWorkflowResult() {
    }

    /**
     * Creates a migration workflow result.
     *
     * @param analysis the PKCS#7 analysis metadata, or {@code null}
     * @param joseOutput the generated JOSE file, or {@code null}
     */
    public MigrationWorkflowResult(Pkcs7AnalysisResponse analysis, File joseOutput) {
        this.analysis = analysis;
        this.joseOutput = joseOutput;
    }

    /**
     * Gets the PKCS#7 analysis metadata.
     *
     * <p>Contains detected format information and the signers and recipients found in
     * the source PKCS#7 file.</p>
     *
     * @return the PKCS#7 analysis response, or {@code null} if not available
     */
    public Pkcs7AnalysisResponse getAnalysis() {
        return analysis;
    }

    /**
     * Sets the PKCS#7 analysis metadata.
     *
     * @param analysis the PKCS#7 analysis response
     */
    public void setAnalysis(Pkcs7AnalysisResponse analysis) {
        this.analysis = analysis;
    }

    /**
     * Gets the generated JOSE output file.
     *
     * @return the JOSE output file, or {@code null} if not available
     */
    public File getJoseOutput() {
        return joseOutput;
    }

    /**
     * Sets the generated JOSE output file.
     *
     * @param joseOutput the JOSE output file
     */
    public void setJoseOutput(File joseOutput) {
        this.joseOutput = joseOutput;
    }

    /**
     * Checks if the migrated payload requires key import.
     *
     * <p>Returns {@code true} if the PKCS#7 analysis detected one or more recipients
     * or signers in the source file.</p>
     *
     * @return {@code true} if recipients or signers were detected, {@code false} otherwise
     */
    public boolean requiresKeyImport() {
        if (analysis == null) {
            return false;
        }
        // Check if there are signers or recipients detected
        if (analysis.getSigners() != null && !analysis.getSigners().isEmpty()) {
            return true;
        }
        if (analysis.getRecipients() != null && !analysis.getRecipients().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MigrationWorkflowResult{");
        // This prints nothing when the detected format is null, so the first appended field may
        // start with ", ".
        if (analysis != null && analysis.getDetectedFormat() != null) {
            sb.append("format=").append(InertText.text(
                    analysis.getDetectedFormat().getStandard()));
            sb.append(", structure=").append(InertText.text(
                    String.valueOf(analysis.getDetectedFormat().getStructure())));
        }
        if (analysis != null) {
            int signers = analysis.getSigners() != null ? analysis.getSigners().size() : 0;
            int recipients = analysis.getRecipients() != null ? analysis.getRecipients().size() : 0;
            sb.append(", signers=").append(signers);
            sb.append(", recipients=").append(recipients);
        }
        if (joseOutput != null) {
            sb.append(", outputFile=").append(joseOutput.getName());
            // File.length() reads the file system on every toString call and gives 0 when the file
            // does not exist.
            sb.append(", outputSize=").append(joseOutput.length()).append("bytes");
        }
        sb.append('}');
        return sb.toString();
    }
}
