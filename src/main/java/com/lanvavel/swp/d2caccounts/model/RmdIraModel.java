/*
 * Holds one account owner's yearly IRA figures in one of two shapes, chosen by isRmd: four
 * distribution amounts when it is true, or three contribution amounts when it is false. Instances
 * move between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, including the branch on the isRmd flag. Amounts
 * cross the Parcel as strings, so each BigDecimal keeps its exact value and scale. equals and
 * hashCode look only at the fields of the active shape, and compareRmdIra puts RMD entries first.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;

public class RmdIraModel implements Parcelable {
    private String accountOwnerName;
    /**
     * Carried through the Parcel and compared in equals and hashCode, but it has no getter or
     * setter in this class.
     */
    private int linkedFlag;
    /**
     * Selects which group of amount fields is meaningful; the other group is neither written to
     * nor read from a Parcel.
     */
    private boolean isRmd;
    /**
     * Distribution amounts, used only when isRmd is true; each stays null unless a value is parsed
     * into it.
     */
    private BigDecimal requiredDistribution;
    private BigDecimal distributionYTD;
    private BigDecimal pendingScheduledDistribution;
    private BigDecimal remainingDistributionToTake;
    /**
     * Contribution amounts, used only when isRmd is false; each stays null unless a value is
     * parsed into it.
     */
    private BigDecimal allowableContribution;
    private BigDecimal contributionYTD;
    private BigDecimal balanceToInvest;
    private int taxYear;

    public String getAccountOwnerName() {
        return accountOwnerName;
    }

    public int getTaxYear() {
        return taxYear;
    }

    public BigDecimal getAllowableContribution() {
        return allowableContribution;
    }

    public BigDecimal getContributionYTD() {
        return contributionYTD;
    }

    public BigDecimal getBalanceToInvest() {
        return balanceToInvest;
    }

    public BigDecimal getRequiredDistribution() {
        return requiredDistribution;
    }

    public BigDecimal getDistributionYTD() {
        return distributionYTD;
    }

    public BigDecimal getPendingScheduledDistribution() {
        return pendingScheduledDistribution;
    }

    public BigDecimal getRemainingDistributionToTake() {
        return remainingDistributionToTake;
    }

    public boolean isRmd() {
        return isRmd;
    }

    /**
     * Changing the flag after filling one group switches which fields writeToParcel, equals and
     * hashCode use; the other group stays in memory but is dropped on the next Parcel round trip.
     */
    public void setRmd(boolean rmd) {
        isRmd = rmd;
    }

    public RmdIraModel() {
    }

    /**
     * Reads in writeToParcel's order: owner, linkedFlag, taxYear, then an int flag, followed by
     * four or three amount strings for the matching branch. Reading in any other order shifts
     * every later value.
     */
    public RmdIraModel(Parcel in) {

        // Any parsing failure is printed and rethrown as a BadParcelableException.
        try {
            accountOwnerName = in.readString();
            linkedFlag = in.readInt();
            taxYear = in.readInt();
            // Only exactly 1 means true; 0 or any other int selects the contribution branch.
            isRmd = in.readInt() == 1 ? true : false;

            if (isRmd) {
                String tempRequiredDistribution = in.readString();
                // A null written by writeToParcel comes back from readString as null. When
                // Utility.isValueNullOrEmpty flags the string, the field stays null; a non-numeric
                // string throws NumberFormatException.
                if (!Utility.isValueNullOrEmpty(tempRequiredDistribution)) {
                    requiredDistribution = new BigDecimal(tempRequiredDistribution);
                }
                String tempDistributionYTD = in.readString();
                if (!Utility.isValueNullOrEmpty(tempDistributionYTD)) {
                    distributionYTD = new BigDecimal(tempDistributionYTD);
                }

                String tempPendingScheduledDistribution = in.readString();
                if (!Utility.isValueNullOrEmpty(tempPendingScheduledDistribution)) {
                    pendingScheduledDistribution = new BigDecimal( tempPendingScheduledDistribution );
                }

                String tempRemainingDistributionToTake = in.readString();
                if (!Utility.isValueNullOrEmpty(tempRemainingDistributionToTake)) {
                    remainingDistributionToTake = new BigDecimal( tempRemainingDistributionToTake );
                }
            } else {
                String tempAllowableContribution = in.readString();
                if (!Utility.isValueNullOrEmpty(tempAllowableContribution)) {
                    allowableContribution = new BigDecimal( tempAllowableContribution );
                }

                String tempContributionYTD = in.readString();
                if (!Utility.isValueNullOrEmpty( tempContributionYTD )) {
                    contributionYTD = new BigDecimal( tempContributionYTD );
                }

                String tempBalanceToInvest = in.readString();
                if (!Utility.isValueNullOrEmpty(tempBalanceToInvest)) {
                    balanceToInvest = new BigDecimal( tempBalanceToInvest );
                }
            }


        }catch (NullPointerException ne){
            ne.printStackTrace();
            throw new BadParcelableException(ne);
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
            throw new BadParcelableException(nfe);
        }catch (Exception e){
            e.printStackTrace();
            throw new BadParcelableException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads. Only the group selected by isRmd
        // is written, so the other group never crosses the Parcel.
        try {
            dest.writeString(accountOwnerName);
            dest.writeInt(linkedFlag);
            dest.writeInt(taxYear);
            dest.writeInt(isRmd ? 1 : 0);

            if (isRmd()) {
                // BigDecimal.toString may use exponent form, such as 1E+3, which new BigDecimal
                // parses back to the same value and scale.
                dest.writeString(requiredDistribution != null ? requiredDistribution.toString() : null);
                dest.writeString(distributionYTD != null ? distributionYTD.toString() : null);
                dest.writeString(pendingScheduledDistribution != null ? pendingScheduledDistribution.toString() : null);
                dest.writeString(remainingDistributionToTake != null ? remainingDistributionToTake.toString() : null);
            } else {
                dest.writeString(allowableContribution != null ? allowableContribution.toString() : null);
                dest.writeString(contributionYTD != null ? contributionYTD.toString() : null);
                dest.writeString(balanceToInvest != null ? balanceToInvest.toString() : null);
            }
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * so its BadParcelableException reaches the caller.
     */
    public static final Creator<RmdIraModel> CREATOR = new Creator<RmdIraModel>() {
        @Override
        public RmdIraModel createFromParcel(Parcel source) {
            return new RmdIraModel(source);
        }

        @Override
        public RmdIraModel[] newArray(int size) {
            return new RmdIraModel[size];
        }
    };

    @Override
    public int hashCode() {
        // Adds the string hashes of linkedFlag, taxYear and isRmd to Objects.hashCode of the three
        // amounts that equals compares for the active branch. A null amount adds 0, and equal
        // objects get equal hashes.
        if (isRmd())
            return ("" + linkedFlag).hashCode() + ("" + taxYear).hashCode() + Objects.hashCode(remainingDistributionToTake) + Objects.hashCode(distributionYTD) + Objects.hashCode(requiredDistribution) + ("" + isRmd).hashCode();
        else
            return ("" + linkedFlag).hashCode() + ("" + taxYear).hashCode() + Objects.hashCode(allowableContribution) + Objects.hashCode(contributionYTD) + Objects.hashCode(balanceToInvest) + ("" + isRmd).hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Objects are equal only when linkedFlag, taxYear and isRmd match and the branch's three
        // amounts are equal; accountOwnerName and pendingScheduledDistribution are not compared.
        // BigDecimal.equals also checks scale, so 1.0 and 1.00 differ.
        if (object instanceof RmdIraModel) {
            RmdIraModel other = (RmdIraModel) object;
            if (linkedFlag != other.linkedFlag || taxYear != other.taxYear || isRmd != other.isRmd)
                return false;
            if (isRmd())
                return Objects.equals(remainingDistributionToTake, other.remainingDistributionToTake) && Objects.equals(distributionYTD, other.distributionYTD) && Objects.equals(requiredDistribution, other.requiredDistribution);
            else
                return Objects.equals(allowableContribution, other.allowableContribution) && Objects.equals(contributionYTD, other.contributionYTD) && Objects.equals(balanceToInvest, other.balanceToInvest);
        } else
            return false;
    }

    /**
     * Sorts RMD entries ahead of non-RMD entries
     */
    public static Comparator<RmdIraModel> compareRmdIra() {
        return new Comparator<RmdIraModel>() {

            @Override
            public int compare(RmdIraModel lhs, RmdIraModel rhs) {


                // Compares the strings "1" and "0" and negates the result. An RMD lhs against a
                // non-RMD rhs gives "1".compareTo("0") = 1, and 1 times -1 = -1, so lhs sorts
                // first. Matching flags give 0.
                return ((lhs.isRmd() ? 1 : 0) + "").compareTo((rhs.isRmd() ? 1 : 0) + "") * -1;
            }
        };
    }
}
