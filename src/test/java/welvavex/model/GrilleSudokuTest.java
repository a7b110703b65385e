/*
 * Checks the grid rules directly on GrilleSudoku, without any window. For every difficulty it
 * checks that the solution is a valid sudoku and that only the given cells are filled and fixed.
 * It also checks that wrong entries add to an error count that never goes down, that fixed cells
 * refuse input, and when a game counts as won. Starting a new game must clear marks and errors.
 */
package welvavex.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Règles de la grille sur lesquelles reposent les parties.
 */
class GrilleSudokuTest {

    private final GrilleSudoku grille = new GrilleSudoku();

    /** Première case vide, rendue comme indice ligne * 9 + col. */
    private int caseVide() {
        // Unbounded row-major scan, so it assumes the current game has at least one empty cell.
        for (int k = 0; ; k++) if (grille.estVide(k / 9, k % 9)) return k;
    }

    @Test
    void chaqueNiveauDonneUneSolutionValideEtSesCasesFixes() {
        for (GrilleSudoku.Difficulte d : GrilleSudoku.Difficulte.values()) {
            grille.nouvellePartie(d);
            int vides = 0;
            for (int i = 0; i < 9; i++) {
                Set<Integer> ligne = new HashSet<>(), col = new HashSet<>(), bloc = new HashSet<>();
                for (int j = 0; j < 9; j++) {
                    ligne.add(grille.getSolution(i, j));
                    col.add(grille.getSolution(j, i));
                    // Treats i as a block number and j as a cell inside it. For i = 4 and j = 5
                    // this gives row 3 + 1 = 4 and column 3 + 2 = 5, inside the middle block of
                    // rows and columns 3 to 5.
                    bloc.add(grille.getSolution(i / 3 * 3 + j / 3, i % 3 * 3 + j % 3));
                    if (grille.estVide(i, j)) vides++;
                    else assertEquals(grille.getSolution(i, j), grille.getValeur(i, j));
                    // A cell is fixed exactly when it starts filled, and each given value equals
                    // the solution.
                    assertEquals(!grille.estVide(i, j), grille.estFixe(i, j));
                }
                Set<Integer> unANeuf = Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9);
                assertEquals(unANeuf, ligne);
                assertEquals(unANeuf, col);
                assertEquals(unANeuf, bloc);
            }
            // The number of empty cells may stay below the level's removal count but never exceed
            // it.
            assertTrue(vides <= d.getCellulesRetirees());
            assertEquals(d, grille.getDifficulte());
        }
    }

    @Test
    void chaqueSaisieFausseCompteUneErreurEtJusteOuZeroEffaceLaMarque() {
        grille.nouvellePartie(GrilleSudoku.Difficulte.FACILE);
        int k = caseVide(), l = k / 9, c = k % 9, juste = grille.getSolution(l, c);
        assertFalse(grille.saisirValeur(l, c, juste % 9 + 1));
        assertFalse(grille.saisirValeur(l, c, juste % 9 + 1));
        assertEquals(2, grille.getErreurs());
        assertTrue(grille.estErreur(l, c));
        // The correct value returns true and clears the error flag. A later wrong value followed
        // by 0 empties the cell and clears the flag, but the error count still ends at 3.
        assertTrue(grille.saisirValeur(l, c, juste));
        assertFalse(grille.estErreur(l, c));
        grille.saisirValeur(l, c, juste % 9 + 1);
        grille.saisirValeur(l, c, 0);
        assertFalse(grille.estErreur(l, c));
        assertTrue(grille.estVide(l, c));
        assertEquals(3, grille.getErreurs());
    }

    @Test
    void uneCaseFixeRefuseLaSaisie() {
        grille.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
        int k = 0;
        while (!grille.estFixe(k / 9, k % 9)) k++;
        int l = k / 9, c = k % 9, donne = grille.getValeur(l, c);
        // A fixed cell rejects a different value and 0 alike, keeps its given value and counts no
        // error.
        assertFalse(grille.saisirValeur(l, c, donne % 9 + 1));
        grille.saisirValeur(l, c, 0);
        assertEquals(donne, grille.getValeur(l, c));
        assertEquals(0, grille.getErreurs());
    }

    @Test
    void gagneSeulementQuandToutesLesCasesSontJustes() {
        grille.nouvellePartie(GrilleSudoku.Difficulte.DIFFICILE);
        int derniere = caseVide();
        // Every cell before derniere is already given, so after hints on all later cells the test
        // expects derniere to be the only empty cell.
        for (int k = derniere + 1; k < 81; k++) grille.utiliserIndice(k / 9, k % 9);
        int l = derniere / 9, c = derniere % 9;
        assertFalse(grille.estGagne());
        grille.saisirValeur(l, c, grille.getSolution(l, c) % 9 + 1);
        assertFalse(grille.estGagne());
        grille.saisirValeur(l, c, grille.getSolution(l, c));
        assertTrue(grille.estGagne());
    }

    @Test
    void uneNouvellePartieEffaceLesNotesEtLesErreurs() {
        grille.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
        grille.toggleMark(4, 4, 6);
        int k = caseVide();
        grille.saisirValeur(k / 9, k % 9, grille.getSolution(k / 9, k % 9) % 9 + 1);
        grille.nouvellePartie(GrilleSudoku.Difficulte.MOYEN);
        assertFalse(grille.getMark(4, 4, 6));
        assertEquals(0, grille.getErreurs());
        for (int i = 0; i < 81; i++) assertFalse(grille.estErreur(i / 9, i % 9));
    }
}
