import beldetia.formats.MolImporter;
import beldetia.marvin.spi.jep.ChemicalTermsEvaluator;

import java.io.ByteArrayInputStream;
import java.util.ServiceLoader;

/**
 * The host's part of the service-provider start: loads the Chemical Terms service,
 * reads a molecule and prints the value of an expression on it.
 * Usage: java -cp target/evaluate.jar examples/HostExample.java EXPRESSION SMILES
 */
public class HostExample {
    public static void main(String[] args) throws Exception {
        ChemicalTermsEvaluator service = ServiceLoader.load(ChemicalTermsEvaluator.class).findFirst().orElseThrow();
        MolImporter importer = new MolImporter(new ByteArrayInputStream(args[1].getBytes()));
        System.out.println(service.evaluate(args[0], importer.read()));
        importer.close();
    }
}
