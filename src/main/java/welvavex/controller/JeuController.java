package welvavex.controller;

import javax.swing.JOptionPane;

import welvavex.model.GrilleSudoku;
import welvavex.view.FenetrePrincipale;

/**
 * Contrôleur principal du jeu Sudoku.
 * Fait le lien entre le modèle (GrilleSudoku) et la vue (FenetrePrincipale).
 */
public class JeuController {

    private GrilleSudoku grille;
    private FenetrePrincipale vue;

    /**
     * Constructeur du contrôleur.
     *
     * @param vue la fenêtre principale
     */
    public JeuController(FenetrePrincipale vue) {
        this.vue = vue;
        this.grille = new GrilleSudoku();
    }

    /**
     * Démarre une nouvelle partie.
     *
     * @param difficulte le niveau de difficulté souhaité
     */
    public void nouvellePartie(GrilleSudoku.Difficulte difficulte) {
        // The model is reset before the view, so the redraw at the end already reads the new grid,
        // time and error count.
        grille.nouvellePartie(difficulte);
        vue.getPanneauGrille().deselectionner();
        vue.deselectionnerChiffres();
        // The display timer is restarted because the victory dialog may have stopped it.
        vue.reinitialiserTimer();
        vue.mettreAJourAffichage();
    }

    /**
     * Gère le clic sur une cellule : saisit le chiffre sélectionné s'il y en a un.
     *
     * @param ligne ligne de la cellule
     * @param col   colonne de la cellule
     */
    public void celluleCliquee(int ligne, int col) {
        int chiffre = vue.getChiffreSelectionne();
        // A selected digit of 0 means no toggle is active, so a click then only selects the cell
        // and leaves its value unchanged.
        if (chiffre > 0 && !grille.estFixe(ligne, col)) {
            saisirValeur(ligne, col, chiffre);
        }
    }

    /**
     * Gère la saisie d'une valeur dans une cellule.
     *
     * @param ligne  ligne de la cellule
     * @param col    colonne de la cellule
     * @param valeur valeur saisie (1-9, 0 pour effacer)
     */
    public void saisirValeur(int ligne, int col, int valeur) {
        // Negative indices mean nothing is selected in the grid panel, so the call returns without
        // touching the model.
        if (ligne < 0 || col < 0) return;
        // Given cells are never overwritten; the model also refuses them, but this return skips
        // the needless repaint and win check.
        if (grille.estFixe(ligne, col)) return;

        // The model returns whether the value matches the solution, but the result is not used
        // here; wrong entries still show through the redraw and the error counter.
        grille.saisirValeur(ligne, col, valeur);
        vue.mettreAJourAffichage();

        // Vérifier si la grille est complète et correcte
        if (grille.estGagne()) {
            vue.afficherVictoire(grille.getErreurs(), grille.getSecondesEcoulees());
        }
    }

    /**
     * Efface la cellule sélectionnée.
     */
    public void effacerCellule() {
        int ligne = vue.getPanneauGrille().getLigneSelectionnee();
        int col   = vue.getPanneauGrille().getColSelectionnee();
        if (ligne >= 0 && col >= 0 && !grille.estFixe(ligne, col)) {
            // Writing 0 through the model clears the cell's error mark without raising the error
            // count.
            grille.saisirValeur(ligne, col, 0);
            vue.mettreAJourAffichage();
        }
    }

    /**
     * Gère la demande d'indice.
     */
    public void demanderIndice() {
        int ligne = vue.getPanneauGrille().getLigneSelectionnee();
        int col   = vue.getPanneauGrille().getColSelectionnee();

        if (ligne < 0 || col < 0) {
            JOptionPane.showMessageDialog(vue,
                "Sélectionnez d'abord une cellule pour obtenir un indice.",
                "Indice", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (grille.estFixe(ligne, col)) {
            JOptionPane.showMessageDialog(vue,
                "Cette cellule est déjà remplie.",
                "Indice", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // An empty cell holds 0 and a solution cell is never 0, so an empty cell always passes
        // this test and gets a hint.
        if (grille.getValeur(ligne, col) == grille.getSolution(ligne, col)) {
            JOptionPane.showMessageDialog(vue,
                "Cette cellule est déjà correcte !",
                "Indice", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // A hint does not add to the error count, and it clears any error mark on the cell.
        grille.utiliserIndice(ligne, col);
        vue.mettreAJourAffichage();
    }

    /**
     * Vérifie toute la grille et affiche les erreurs.
     */
    public void verifierGrille() {
        // A solved grid shows the victory dialog again, which also stops the timer, instead of the
        // progress message.
        if (grille.estGagne()) {
            vue.afficherVictoire(grille.getErreurs(), grille.getSecondesEcoulees());
            return;
        }
        // Compter les cases vides
        int cellulesVides = compterCellulesVides();
        // This is the running total of wrong entries since the game began, not the number of wrong
        // cells on the board now.
        int erreurs       = grille.getErreurs();

        String msg;
        // When errors are zero and no cell is empty, the grid must already be solved, which was
        // handled above, so the final else branch is reached only in that theoretical case.
        if (erreurs == 0 && cellulesVides > 0) {
            msg = String.format("Bonne progression ! Il reste %d case(s) à remplir.", cellulesVides);
        } else if (erreurs > 0) {
            msg = String.format("Vous avez commis %d erreur(s). Continuez !", erreurs);
        } else {
            msg = "Continuez, vous êtes sur la bonne voie !";
        }
        JOptionPane.showMessageDialog(vue, msg, "État de la partie",
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * For example, with the MOYEN level and no entries yet, this returns 45 unless removal stopped
     * early.
     */
    private int compterCellulesVides() {
        int count = 0;
        for (int i = 0; i < GrilleSudoku.TAILLE; i++)
            for (int j = 0; j < GrilleSudoku.TAILLE; j++)
                if (grille.estVide(i, j)) count++;
        return count;
    }

    /** Incrémente le timer (appelé chaque seconde). */
    public void incrementerTemps() {
        // This is called by the view's one-second timer; the count is kept in the model so it can
        // be shown in the victory message.
        grille.incrementerTemps();
    }

    /** @return la grille de jeu */
    public GrilleSudoku getGrille() { return grille; }
}
