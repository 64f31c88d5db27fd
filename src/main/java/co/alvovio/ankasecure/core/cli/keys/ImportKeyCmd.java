/*
 * Implements import-key by reading a JSON file as UTF-8, mapping it onto an ImportKeySpec with
 * Jackson, submitting it through the SDK and printing what the server reports back. The output
 * branches on the returned key rather than on the input file. Composite keys get a header plus
 * KDF, verification policy and one line per component, while single-algorithm keys get one
 * confirmation line. Read and parse failures surface as IOException before any SDK call is made.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.ExportedKeySpec;
import co.alvovio.ankasecure.sdk.model.ImportKeySpec;
import co.alvovio.ankasecure.sdk.model.KeyComponent;
import co.alvovio.ankasecure.sdk.util.FileIO;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Import key sub-command: {@code import-key} */
@Command(name = "import-key",
        mixinStandardHelpOptions = true,
        description = "Import an existing key (simple or composite/hybrid) from a JSON document. Supports single-algorithm and multi-component quantum-resistant keys. Scope required: migration.importKey")
public final class ImportKeyCmd extends BaseCmd {

        /**
         * The file is read whole into memory, and the multi-line description doubles as the help
         * screen's example specs for simple and composite keys.
         */
        @Option(names = "--input-file", paramLabel = "< file>", required = true,
                        description = {"Path to a JSON file containing ImportKeySpec",
                                "",
                                "Simple key example (ML-KEM-768):",
                                "  {",
                                "    \"kid\": \"partner-ml-kem\",",
                                "    \"kty\": \"ML-KEM\",",
                                "    \"alg\": \"ML-KEM-768\",",
                                "    \"publicKey\": \"MIIDgD...Base64...\",",
                                "    \"keyOps\": [\"encrypt\", \"wrapKey\"],",
                                "    \"exportable\": true",
                                "  }",
                                "",
                                "Composite KEM example (X25519+ML-KEM-768):",
                                "  {",
                                "    \"kid\": \"hybrid-partner-001\",",
                                "    \"type\": \"COMPOSITE\",",
                                "    \"kty\": \"COMPOSITE_KEM_COMBINE\",",
                                "    \"alg\": \"X25519+ML-KEM-768\",",
                                "    \"kdf\": \"HKDF-SHA256\",",
                                "    \"components\": [",
                                "      {",
                                "        \"role\": \"classical\",",
                                "        \"algorithm\": \"X25519\",",
                                "        \"publicKey\": \"MCowBQ...\"",
                                "      },",
                                "      {",
                                "        \"role\": \"pqc\",",
                                "        \"algorithm\": \"ML-KEM-768\",",
                                "        \"publicKey\": \"MIIDgDAN...\"",
                                "      }",
                                "    ],",
                                "    \"keyOps\": [\"encrypt\", \"wrapKey\", \"deriveKey\"]",
                                "  }"})
        private File inputFile;

        @Override
        public String commandName() {
                return "import-key";
        }

        @Override
        public void business() throws IOException, AnkaSecureSdkException {

                /* Read & deserialize payload */
                String txt = FileIO.readUtf8(inputFile.toPath());
                // JavaTimeModule lets java.time fields in the spec deserialize, and turning off
                // FAIL_ON_UNKNOWN_PROPERTIES makes Jackson skip JSON fields the spec does not
                // declare instead of failing the import.
                ObjectMapper om = new ObjectMapper()
                        .registerModule(new JavaTimeModule())
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Malformed JSON or a type mismatch makes readValue throw a Jackson exception,
                // which is an IOException and so fits the declared throws clause.
                ImportKeySpec spec = om.readValue(txt, ImportKeySpec.class);

                /* Call SDK */
                ExportedKeySpec result = ctx().sdk.importKey(spec);
                
                /* Display success message */
                if (result.isComposite()) {
                        System.out.println(MessageFormat.format(
                            AnkaSecureCLI.MSG.getString("importCompositeKeySuccess"),
                            result.getKid(),
                            result.getKty(),
                            result.getAlg()
                        ));
                        // The KDF is printed only for composite KEM results that carry one, and
                        // the policy below only for composite signature results that carry one.
                        if (result.isCompositeKem() && result.getKdf() != null) {
                            System.out.println("  KDF: " + result.getKdf());
                        }
                        if (result.isCompositeSignature() && result.getVerificationPolicy() != null) {
                            System.out.println("  Verification Policy: " + result.getVerificationPolicy());
                        }
                        // The Components heading is printed even when the list is null, in which
                        // case no entries follow it.
                        System.out.println("  Components:");
                        if (result.getComponents() != null) {
                            for (KeyComponent comp : result.getComponents()) {
                                // Each component becomes one indented line of role, family in
                                // parentheses, then algorithm; a component with role classical and
                                // algorithm X25519 prints as "- classical (<family>): X25519".
                                System.out.println(MessageFormat.format("    - {0} ({1}): {2}", 
                                    comp.getRole(), comp.getFamily(), comp.getAlgorithm()));
                            }
                        }
                } else {
                        // Single-algorithm keys print only the kid, kty and alg returned by the
                        // server.
                        System.out.println(MessageFormat.format(
                            AnkaSecureCLI.MSG.getString("importKeySuccess"),
                            result.getKid(),
                            result.getKty(),
                            result.getAlg()
                        ));
                }
        }
}
