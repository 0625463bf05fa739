/*
 * Plain holder for one addition question: the two operands a and b, the result, and four proposed
 * answers, read and written only through getters and setters. Every field is 0 until it is set.
 */
package com.weldevex.games.addition;

// Une question du jeu : a + b = resultat, et les quatre réponses proposées
public class Question_jeu {
    private int a;
    private int b;
    private int resultat;
    private int reponse1, reponse2, reponse3, reponse4;

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getResultat() {
        return resultat;
    }

    /**
     * Nothing here computes resultat from a and b, or checks that one of reponse1 to reponse4
     * equals it, so the caller must keep these values consistent.
     */
    public void setResultat(int resultat) {
        this.resultat = resultat;
    }

    public int getReponse1() {
        return reponse1;
    }

    public void setReponse1(int reponse1) {
        this.reponse1 = reponse1;
    }

    public int getReponse2() {
        return reponse2;
    }

    public void setReponse2(int reponse2) {
        this.reponse2 = reponse2;
    }

    public int getReponse3() {
        return reponse3;
    }

    public void setReponse3(int reponse3) {
        this.reponse3 = reponse3;
    }

    public int getReponse4() {
        return reponse4;
    }

    public void setReponse4(int reponse4) {
        this.reponse4 = reponse4;
    }
}
