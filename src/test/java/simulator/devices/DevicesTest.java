/*
 * Checks the built-in parts by using each in a design whose Tests section sets inputs and states
 * expected outputs. parts starts a fresh game with the named part types completed. assertPasses
 * then parses the design, requires no compilation problems, builds a CustomDevice from it and
 * collects the numbers of the tests that did not succeed. Each test method puts related parts into
 * one design, or into several designs for the storing parts.
 */
package simulator.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import controller.data.DesignRepo;
import controller.data.MissionControl;
import engine.Game;
import model.Design;
import simulator.HardwareDesign;
import simulator.Parser;

/**
 * The built-in parts as a design uses them: parsed, built into a CustomDevice and run against the
 * design's Tests: section, one clock cycle per test.
 */
class DevicesTest {

    /** Starts a new game with these parts completed: tasks as the player completes them, others as Ted's. */
    static void parts(String... names) {
        Game.startShell();
        for (String name : names) {
            // Names that DesignRepo.designMap knows are completed as missions; any other name gets
            // a bare Design carrying only its name.
            if (DesignRepo.designMap.containsKey(name)) {
                MissionControl.completeMission(name);
                continue;
            }
            Design d = new Design();
            d.name = name;
            MissionControl.addCompleted(d);
        }
        Game.closeDialogs();
    }

    /** Asserts the design compiles and passes every test in it. */
    static void assertPasses(String code) {
        HardwareDesign hwd = Parser.parse(code);
        // Comparing with an empty list puts every problem in the failure message.
        assertEquals(List.of(), hwd.compilationProblems);
        CustomDevice device = new CustomDevice("x", hwd);
        List<Integer> failed = new ArrayList<>();
        // Numbers count from 1, so 3 means the third ;-separated group in Tests.
        for (int i = 0; i < device.testReport.exes.size(); i++)
            if (!device.testReport.exes.get(i).success)
                failed.add(i + 1);
        assertEquals(List.of(), failed, "failed tests");
    }

    @Test
    void gatesPerBitAndOrOfAllBits() {
        parts("NOT", "AND", "OR", "XOR", "NAND4B", "NOT4B", "AND4B", "OR4B", "XOR4B", "OR4W");
        // With a=0011 and b=0101 the expected results are NAND 1110, AND 0001, OR 0111, XOR 0110
        // and NOT a 1100. OR4W gives 1 for any set bit and 0 for 0000. Inputs left unset in a test
        // keep their earlier value, as b does in the second test.
        assertPasses("Inputs: a[4], b[4], p, q;"
                + "Outputs: na[4], no[4], an[4], o[4], x[4], w, s, t, u, v, k;"
                + "Parts: g1 NAND4B, g2 NOT4B, g3 AND4B, g4 OR4B, g5 XOR4B, g6 OR4W, g7 NOT, g8 AND, g9 OR,"
                + " g10 XOR, g11 NAND;"
                + "Wires: a->g1.in1, b->g1.in2, g1.out->na, a->g2.in, g2.out->no, a->g3.in1, b->g3.in2,"
                + " g3.out->an, a->g4.in1, b->g4.in2, g4.out->o, a->g5.in1, b->g5.in2, g5.out->x, a->g6.in,"
                + " g6.out->w, p->g7.in, g7.out->s, p->g8.in1, q->g8.in2, g8.out->t, p->g9.in1, q->g9.in2,"
                + " g9.out->u, p->g10.in1, q->g10.in2, g10.out->v, p->g11.in1, q->g11.in2, g11.out->k;"
                + "Tests: 0011->a, 0101->b, na->1110, no->1100, an->0001, o->0111, x->0110, w->1;"
                + " 0000->a, w->0;"
                + " 0->p, 0->q, s->1, t->0, u->0, v->0, k->1;"
                + " 0->p, 1->q, t->0, u->1, v->1, k->1;"
                + " 1->p, 0->q, s->0, t->0, u->1, v->1, k->1;"
                + " 1->p, 1->q, t->1, u->1, v->0, k->0;");
    }

    @Test
    void muxesPickAnInputAndDemuxesRouteToOneOutput() {
        parts("MUX", "MUX4B", "MUX4W16B", "DEMUX", "DEMUX4W");
        // A single-digit constant fills all 16 bits of g3's pin, so t=00 expects all zeros and
        // t=01 all ones. The last test expects every output 0 once a is 0, with s still 1 and t
        // still 11.
        assertPasses("Inputs: a, b, s, c[4], d[4], e[16], t[2];"
                + "Outputs: m, mb[4], mw[16], d1, d2, w1, w2, w3, w4;"
                + "Parts: g1 MUX, g2 MUX4B, g3 MUX4W16B, g4 DEMUX, g5 DEMUX4W;"
                + "Wires: a->g1.in1, b->g1.in2, s->g1.sel, g1.out->m, c->g2.in1, d->g2.in2, s->g2.sel,"
                + " g2.out->mb, 0->g3.in1, 1->g3.in2, e->g3.in3, 0000000011111111->g3.in4, t->g3.sel,"
                + " g3.out->mw, a->g4.in, s->g4.sel, g4.out1->d1, g4.out2->d2, a->g5.in, t->g5.sel,"
                + " g5.out1->w1, g5.out2->w2, g5.out3->w3, g5.out4->w4;"
                + "Tests: 1->a, 0->b, 0->s, 0011->c, 0101->d, 1010101010101010->e, 00->t, m->1, mb->0011,"
                + " mw->0000000000000000, d1->1, d2->0, w1->1, w2->0, w3->0, w4->0;"
                + " 1->s, 01->t, m->0, mb->0101, mw->1111111111111111, d1->0, d2->1, w1->0, w2->1, w3->0;"
                + " 10->t, mw->1010101010101010, w2->0, w3->1, w4->0;"
                + " 11->t, mw->0000000011111111, w3->0, w4->1;"
                + " 0->a, d2->0, w4->0;");
    }

    @Test
    void addersCarryAndAluOpcodesNegateInputsPickNandOrSumAndNegateTheResult() {
        parts("HALFADDER", "FULLADDER", "ADDER4B", "ALU4B");
        // Buses are written most significant bit first: 0011 plus 0101 is 3 + 5 = 8, expected as
        // 1000, and as 1001 with carryIn 1. 1111 plus 0001 gives 0000 with carryOut 1. The ALU
        // sets zero for 0011 plus 1101, since 16 wraps to 0000.
        assertPasses("Inputs: a, b, c, x[4], y[4], op[4];"
                + "Outputs: hs, hc, fs, fc, s[4], co, o[4], z, n;"
                + "Parts: h HALFADDER, f FULLADDER, r ADDER4B, u ALU4B;"
                + "Wires: a->h.in1, b->h.in2, h.out->hs, h.carry->hc, a->f.in1, b->f.in2, c->f.carryIn,"
                + " f.out->fs, f.carryOut->fc, x->r.in1, y->r.in2, c->r.carryIn, r.out->s, r.carryOut->co,"
                + " op->u.opCode, x->u.in1, y->u.in2, u.out->o, u.zero->z, u.negative->n;"
                + "Tests: 1->a, 1->b, 0->c, hs->0, hc->1, fs->0, fc->1, 0011->x, 0101->y, s->1000, co->0,"
                + " 0000->op, o->1000, z->0, n->1;"
                + " 1->c, fs->1, fc->1, s->1001, co->0, 0010->op, o->1110, z->0, n->1;"
                + " 0->b, hs->1, hc->0, fs->0, fc->1, 1000->op, o->0001, z->0, n->0;"
                + " 0->a, hs->0, hc->0, fs->1, fc->0, 0100->op, o->1101, n->1;"
                + " 1111->x, 0001->y, 0->c, s->0000, co->1, 0001->op, o->1111, z->0;"
                + " 0011->x, 1101->y, 0000->op, o->0000, z->1, n->0;");
    }

    @Test
    void storingPartsShowTheValueFromBeforeTheClock() {
        parts("DFF", "REGISTER", "REGISTER4B", "RAM4W16B", "COUNTER4B");
        // Outputs show the value from before the clock: d=1 in the first test appears on q in the
        // second. Loading d=0 and v=0001 in the fourth test shows only in the fifth.
        assertPasses("Inputs: d, l, v[4]; Outputs: q, r, rb[4];"
                + "Parts: f DFF, g REGISTER, h REGISTER4B;"
                + "Wires: d->f.in, f.out->q, d->g.in, l->g.load, g.out->r, v->h.in, l->h.load, h.out->rb;"
                + "Tests: 1->d, 1->l, 0110->v, q->0, r->0, rb->0000;"
                + " 0->d, 0->l, 0001->v, q->1, r->1, rb->0110;"
                + " q->0, r->1, rb->0110;"
                + " 1->l, r->1, rb->0110;"
                + " r->0, rb->0001;");
        // Words written with load 1 at 01 and 10 read back later with load 0; address 11, never
        // written, reads zeros.
        assertPasses("Inputs: a[2], w[16], l; Outputs: m[16];"
                + "Parts: k RAM4W16B; Wires: a->k.address, w->k.in, l->k.load, k.out->m;"
                + "Tests: 01->a, 0000000000000101->w, 1->l, m->0000000000000000;"
                + " 10->a, 1000000000000011->w, m->0000000000000000;"
                + " 01->a, 0->l, m->0000000000000101;"
                + " 10->a, m->1000000000000011;"
                + " 01->a, m->0000000000000101;"
                + " 11->a, m->0000000000000000;");
        // The count rises by one per test and wraps from 1111 to 0000. With reset and load both 1
        // the next value is 0000, not the loaded 0101.
        assertPasses("Inputs: v[4], l, r; Outputs: c[4];"
                + "Parts: n COUNTER4B; Wires: v->n.in, l->n.load, r->n.reset, n.out->c;"
                + "Tests: 0->l, 0->r, c->0000;"
                + " c->0001;"
                + " 1->l, 1111->v, c->0010;"
                + " 0->l, c->1111;"
                + " c->0000;"
                + " 1->l, 1->r, 0101->v, c->0001;"
                + " 0->l, 0->r, c->0000;");
    }
}
