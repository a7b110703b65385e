package welvavex.model;

import java.util.Random;

import welvavex.SudokuModel;

/**
 * Modèle principal représentant la grille de Sudoku.
 * Gère la logique de génération, validation et résolution.
 * Sert aussi de modèle au composant SudokuBoard (notes au crayon comprises).
 */
public class GrilleSudoku implements SudokuModel {

    public static final int TAILLE = 9;
    public static final int TAILLE_BLOC = 3;

    /** Niveaux de difficulté disponibles */
    public enum Difficulte {
        /**
         * The number is how many cells the generator tries to empty out of 81, so FACILE leaves
         * about 46 givens and DIFFICILE about 26.
         */
        FACILE(35),    // Nombre de cellules à retirer
        MOYEN(45),
        DIFFICILE(55);

        private final int cellulesRetirees;

        Difficulte(int cellulesRetirees) {
            this.cellulesRetirees = cellulesRetirees;
        }

        public int getCellulesRetirees() { return cellulesRetirees; }

        @Override
        public String toString() {
            // These labels are used in the difficulty submenu and in the header, so the display
            // text can be changed without renaming the constants.
            switch (this) {
                case FACILE:     return "Facile";
                case MOYEN:      return "Moyen";
                case DIFFICILE:  return "Difficile";
                default:         return name();
            }
        }
    }

    private int[][] solution;   // Grille solution complète
    private int[][] grille;     // Grille actuelle du joueur
    private boolean[][] celluleFixe;   // Cellules pré-remplies (non modifiables)
    private boolean[][] celluleErreur; // Cellules en erreur
    private boolean[][][] notes;       // Notes au crayon : notes[ligne][col][chiffre]
    private int erreurs;
    private int secondesEcoulees;
    private Difficulte difficulte;

    public GrilleSudoku() {
        solution      = new int[TAILLE][TAILLE];
        grille        = new int[TAILLE][TAILLE];
        celluleFixe   = new boolean[TAILLE][TAILLE];
        celluleErreur = new boolean[TAILLE][TAILLE];
        notes         = new boolean[TAILLE][TAILLE][TAILLE + 1];
        erreurs       = 0;
        secondesEcoulees = 0;
        difficulte    = Difficulte.MOYEN;
    }

    // =========================================================
    // GÉNÉRATION DE LA GRILLE
    // =========================================================

    /**
     * Lance une nouvelle partie avec une grille générée aléatoirement.
     *
     * @param difficulte le niveau de difficulté souhaité
     */
    public void nouvellePartie(Difficulte difficulte) {
        this.difficulte   = difficulte;
        this.erreurs      = 0;
        this.secondesEcoulees = 0;
        this.notes        = new boolean[TAILLE][TAILLE][TAILLE + 1];

        genererSolution();
        copierSolutionEnGrille();
        // Cells are removed without any check for a unique solution; the win test compares against
        // this one stored solution, so another valid filling does not count as a win.
        retirerCellules(difficulte.getCellulesRetirees());
        // Fixed flags must be set after removal, since they are taken from whichever cells are
        // still non-zero.
        marquerCellulesFixees();
        reinitialiserErreurs();
    }

    /** Génère une grille Sudoku complète valide via backtracking. */
    private void genererSolution() {
        // A fresh array is made so no digit from the last game stays behind; the validity check
        // treats any non-zero value as a used digit.
        solution = new int[TAILLE][TAILLE];
        remplirGrille(solution, 0, 0);
    }

    /**
     * Remplit la grille par backtracking avec ordre aléatoire.
     *
     * @param g      grille à remplir
     * @param ligne  ligne courante
     * @param col    colonne courante
     * @return true si la grille est complète
     */
    private boolean remplirGrille(int[][] g, int ligne, int col) {
        // Cells are filled row by row; moving past the last row means all 81 cells are placed.
        if (ligne == TAILLE) return true;

        // After the last column, the next cell is the first column of the following row, for
        // example (2,8) is followed by (3,0).
        int prochaineLigne = (col == TAILLE - 1) ? ligne + 1 : ligne;
        int prochaineCol   = (col == TAILLE - 1) ? 0 : col + 1;

        // Liste de chiffres dans un ordre aléatoire
        int[] chiffres = melangerChiffres();
        // Digits are tried in shuffled order so each game gets a different solution; if none fits,
        // the cell is set back to 0 and the caller tries its next digit.
        for (int chiffre : chiffres) {
            if (estValide(g, ligne, col, chiffre)) {
                g[ligne][col] = chiffre;
                if (remplirGrille(g, prochaineLigne, prochaineCol)) return true;
                g[ligne][col] = 0; // Backtrack
            }
        }
        return false;
    }

    /** Retourne un tableau {1..9} dans un ordre aléatoire. */
    private int[] melangerChiffres() {
        int[] chiffres = {1,2,3,4,5,6,7,8,9};
        Random rand = new Random();
        // This is a Fisher-Yates shuffle: each position i swaps with a random index from 0 to i,
        // so every order is equally likely.
        for (int i = chiffres.length - 1; i > 0; i--) {
            int j = rand.nextInt(i + 1);
            int tmp = chiffres[i]; chiffres[i] = chiffres[j]; chiffres[j] = tmp;
        }
        return chiffres;
    }

    /**
     * Vérifie si un chiffre peut être placé à (ligne, col) sans conflit.
     *
     * @param g      grille de test
     * @param ligne  ligne
     * @param col    colonne
     * @param valeur le chiffre à placer (1-9)
     * @return true si le placement est valide
     */
    private boolean estValide(int[][] g, int ligne, int col, int valeur) {
        // Vérifier la ligne et la colonne
        for (int i = 0; i < TAILLE; i++) {
            // The cell being filled is still 0 when it is tested, so it never conflicts with
            // itself.
            if (g[ligne][i] == valeur) return false;
            if (g[i][col]   == valeur) return false;
        }
        // Vérifier le bloc 3x3
        int debutLigne = (ligne / TAILLE_BLOC) * TAILLE_BLOC;
        int debutCol   = (col   / TAILLE_BLOC) * TAILLE_BLOC;
        for (int i = 0; i < TAILLE_BLOC; i++)
            for (int j = 0; j < TAILLE_BLOC; j++)
                if (g[debutLigne + i][debutCol + j] == valeur) return false;
        return true;
    }

    /** Copie la solution dans la grille de départ. */
    private void copierSolutionEnGrille() {
        for (int i = 0; i < TAILLE; i++)
            for (int j = 0; j < TAILLE; j++)
                grille[i][j] = solution[i][j];
    }

    /**
     * Retire aléatoirement des cellules pour créer le puzzle.
     *
     * @param nombre nombre de cellules à vider
     */
    private void retirerCellules(int nombre) {
        Random rand = new Random();
        int retirees = 0;
        int tentatives = 0;
        // The 200-try cap means that, with bad luck, fewer cells than asked may be emptied, so the
        // difficulty gives an upper bound; a cell already emptied costs a try but is not counted.
        while (retirees < nombre && tentatives < 200) {
            int ligne = rand.nextInt(TAILLE);
            int col   = rand.nextInt(TAILLE);
            // A cell emptied twice is counted once, which keeps the count of removed cells equal
            // to the number of zeros in the grid.
            if (grille[ligne][col] != 0) {
                grille[ligne][col] = 0;
                retirees++;
            }
            tentatives++;
        }
    }

    /** Marque les cellules non vides comme fixes. */
    private void marquerCellulesFixees() {
        for (int i = 0; i < TAILLE; i++)
            for (int j = 0; j < TAILLE; j++)
                celluleFixe[i][j] = (grille[i][j] != 0);
    }

    private void reinitialiserErreurs() {
        for (int i = 0; i < TAILLE; i++)
            for (int j = 0; j < TAILLE; j++)
                celluleErreur[i][j] = false;
    }

    // =========================================================
    // LOGIQUE DE JEU
    // =========================================================

    /**
     * Saisit une valeur dans une cellule par le joueur.
     *
     * @param ligne  ligne de la cellule (0-8)
     * @param col    colonne de la cellule (0-8)
     * @param valeur chiffre saisi (0 = effacer)
     * @return true si la saisie est correcte
     */
    public boolean saisirValeur(int ligne, int col, int valeur) {
        // Indices are not range checked here; values outside 0 to 8 throw an array exception.
        if (celluleFixe[ligne][col]) return false;

        grille[ligne][col] = valeur;

        // Only a non-zero value that differs from the solution is an error; 0 clears the cell and
        // its mark without raising the count.
        if (valeur != 0 && valeur != solution[ligne][col]) {
            celluleErreur[ligne][col] = true;
            // Every wrong entry adds one, even when the same wrong digit is typed again in the
            // same cell, and the count never goes down.
            erreurs++;
            return false;
        } else {
            celluleErreur[ligne][col] = false;
            return true;
        }
    }

    /** Vérifie si la grille est complètement résolue et correcte. */
    public boolean estGagne() {
        // Any empty cell (0) or wrong digit stops the check, since a solution cell is never 0.
        for (int i = 0; i < TAILLE; i++)
            for (int j = 0; j < TAILLE; j++)
                if (grille[i][j] != solution[i][j]) return false;
        return true;
    }

    /**
     * Révèle la valeur correcte d'une cellule (indice).
     *
     * @param ligne ligne
     * @param col   colonne
     */
    public void utiliserIndice(int ligne, int col) {
        // Fixed cells keep their given value, and a hint does not change the error count.
        if (!celluleFixe[ligne][col]) {
            grille[ligne][col] = solution[ligne][col];
            celluleErreur[ligne][col] = false;
        }
    }

    // =========================================================
    // GETTERS
    // =========================================================

    public int getValeur(int ligne, int col)     { return grille[ligne][col];   }
    public int getSolution(int ligne, int col)   { return solution[ligne][col]; }
    public boolean estFixe(int ligne, int col)   { return celluleFixe[ligne][col]; }
    public boolean estErreur(int ligne, int col) { return celluleErreur[ligne][col]; }
    public int getErreurs()                      { return erreurs;               }
    public int getSecondesEcoulees()             { return secondesEcoulees;      }
    public void incrementerTemps()               { secondesEcoulees++;           }
    public Difficulte getDifficulte()            { return difficulte;            }
    public boolean estVide(int ligne, int col)   { return grille[ligne][col] == 0; }

    // =========================================================
    // MODÈLE DU COMPOSANT SudokuBoard
    // =========================================================

    @Override public int getCell(int ligne, int col)              { return getValeur(ligne, col); }
    @Override public void setCell(int ligne, int col, int valeur) { saisirValeur(ligne, col, valeur); }
    @Override public boolean isFixed(int ligne, int col)          { return estFixe(ligne, col); }
    @Override public boolean isError(int ligne, int col)          { return estErreur(ligne, col); }

    @Override
    public void toggleMark(int ligne, int col, int chiffre) {
        notes[ligne][col][chiffre] = !notes[ligne][col][chiffre];
    }

    @Override
    public void clearMarks(int ligne, int col) {
        notes[ligne][col] = new boolean[TAILLE + 1];
    }

    @Override
    public boolean getMark(int ligne, int col, int chiffre) { return notes[ligne][col][chiffre]; }
}
