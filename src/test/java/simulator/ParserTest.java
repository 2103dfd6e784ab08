/*
 * Checks the first problem the design parser reports for malformed design text, and which wiring
 * cycles it rejects. Each case parses a string built from sections such as Inputs, Outputs, Parts
 * and Wires. The cycle test first registers DFF and MIX as completed designs so that Parts can
 * name them.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import controller.data.MissionControl;
import engine.Game;
import model.Design;

class ParserTest {

    /**
     * Declares inputs a and c and output b; most cases append Parts and Wires to it.
     */
    static final String IO = "Inputs: a, c; Outputs: b; ";

    /** Asserts the first problem the parser reports, null for none. */
    static void assertProblem(String expected, String code) {
        List<String> problems = Parser.parse(code).compilationProblems;
        // Only the first problem is compared, and the design text serves as the failure message.
        assertEquals(expected, problems.isEmpty() ? null : problems.get(0), code);
    }

    @Test
    void compileErrorsNameTheFault() {
        Game.startShell();
        assertProblem("No inputs or outputs could be successfully parsed", "Outputs: b; Wires: 1->b;");
        assertProblem("Part Type \"FOO\" is unknown", IO + "Parts: x FOO; Wires: a->b;");
        assertProblem("Id \"n\" is declared multiple times", IO + "Parts: n NAND, n NAND; Wires: a->b;");
        // Part ids may not reuse an input or output name from IO, here a and then b.
        assertProblem("Id \"a\" is declared multiple times", IO + "Parts: a NAND; Wires: c->b;");
        assertProblem("Id \"b\" is declared multiple times", IO + "Parts: b NAND; Wires: a->b;");
        assertProblem("Unknown id or invalid start pin: \"a->n.x\"", IO + "Parts: n NAND; Wires: a->n.x;");
        assertProblem("Too many incoming wires on pin \"b\"", IO + "Wires: a->b, c->b;");
        assertProblem("Design contains \"Wires\" element, but it is never closed with a \";\"", IO + "Wires: a->b");
        // Bus width 2 against 3, and a bus against a single pin, give two different messages.
        assertProblem("Wire \"a->b\" is invalid, because of different bus widths", "Inputs: a[2]; Outputs: b[3]; Wires: a->b;");
        assertProblem("Wire \"a->b\" is invalid... can't map bus to pin", "Inputs: a[2]; Outputs: b; Wires: a->b;");
    }

    @Test
    void onlyACycleThroughAStoringPartIsLegal() {
        Game.startShell();
        Design dff = new Design();
        dff.name = "DFF";
        MissionControl.addCompleted(dff);
        // a part that stores one bit but also passes a straight to o
        Design mix = new Design();
        mix.name = "MIX";
        mix.code = "Inputs: a, c; Outputs: q, o; Parts: d DFF, n NAND; Wires: c->d.in, d.out->q, a->n.in1, a->n.in2, n.out->o;";
        MissionControl.addCompleted(mix);
        Game.closeDialogs();
        // Wires n.out into part m and m.out back into n.in2. Whether this loop is legal depends on
        // m's type, which the first %s sets.
        String cycle = IO + "Parts: n NAND, m %s; Wires: a->n.in1, m.out->n.in2, n.out->m.%s, n.out->b%s;";
        assertProblem("Design contains illegal cycles", String.format(cycle, "NAND", "in1", ", c->m.in2"));
        assertProblem(null, String.format(cycle, "DFF", "in", ""));
        // MIX holds a DFF, yet this loop runs from a to o through MIX's NAND, so the loop is still
        // rejected.
        assertProblem("Design contains illegal cycles", IO + "Parts: n NAND, m MIX;"
                + " Wires: a->n.in1, m.o->n.in2, n.out->m.a, c->m.c, n.out->b;");
        // parts fed by one part, beside a cycle, are ordered once and leave the cycle found
        assertProblem("Design contains illegal cycles", IO + "Parts: x NAND, y NAND, z NAND, p NAND, q NAND, r NAND;"
                + " Wires: a->x.in1, x.out->y.in1, x.out->z.in1, x.out->p.in1, q.out->r.in1, r.out->q.in1, y.out->b;");
    }
}
