/*
 * Represents one of two account kinds in a single class, chosen by isCaa. When isCaa is true, the
 * cAAccount fields, asOnDate, accountId, currentCashMktValue, interestRateApy, the two targets and
 * linkedFlag are used. When it is false, sblocAccountNumber, asOfDate, commitementAmount,
 * usedAmount and interestRate are used. accountName and accountNumber go into the parcel for both
 * kinds. The same flag drives the Parcel layout, hashCode, equals and compareCaaSbloc, so the
 * writer and the reader branch at the same point and comparisons never mix the fields of the two
 * kinds.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;

public class CaaSblocModel implements Parcelable {
    private String accountName;
    private String accountNumber;
    private String cAAccountName;
    private String cAAccountNumber;
    private String asOnDate;
    private BigDecimal accountId;
    private BigDecimal currentCashMktValue;
    private BigDecimal interestRateApy;
    private BigDecimal targetMaximum;
    private BigDecimal targetMinimum;
    private int linkedFlag;

    /**
     * Set through setCaa; the other getters do not check it, and after a parcel read the fields of
     * the other kind are null or 0.
     */
    private boolean isCaa;
    private String sblocAccountNumber;
    private String asOfDate;
    private BigDecimal commitementAmount;
    private BigDecimal usedAmount;
    private BigDecimal interestRate;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getcAAccountName() {
        return cAAccountName;
    }

    public String getcAAccountNumber() {
        return cAAccountNumber;
    }

    public String getAsOnDate() {
        return asOnDate;
    }

    public BigDecimal getAccountId() {
        return accountId;
    }

    public BigDecimal getCurrentCashMktValue() {
        return currentCashMktValue;
    }

    public BigDecimal getInterestRateApy() {
        return interestRateApy;
    }

    public BigDecimal getTargetMaximum() {
        return targetMaximum;
    }

    public BigDecimal getTargetMinimum() {
        return targetMinimum;
    }

    public int getLinkedFlag() {
        return linkedFlag;
    }

    public String getSblocAccountNumber() {
        return sblocAccountNumber;
    }

    public String getAsOfDate() {
        return asOfDate;
    }

    public BigDecimal getCommitementAmount() {
        return commitementAmount;
    }

    public BigDecimal getUsedAmount() {
        return usedAmount;
    }

    public BigDecimal getInterestRate() {
        return interestRate;
    }

    public boolean isCaa() {
        return isCaa;
    }

    public void setCaa(boolean caa) {
        isCaa = caa;
    }

    public CaaSblocModel() {

    }

    /**
     * Reads the two shared strings, then the kind flag, then only that kind's fields, mirroring
     * writeToParcel. Decimals are parsed only when Utility reports the string as not null or
     * empty. Any exception is printed and swallowed, so on a malformed number the fields after it
     * stay null or 0, and the partly filled object is still returned.
     */
    protected CaaSblocModel(Parcel in) {
        try {
            accountName = in.readString();
            accountNumber = in.readString();
            // Only 1 means CAA; this int must be read before the branch because it selects which
            // fields follow.
            isCaa = in.readInt() == 1 ? true : false;
            if (isCaa) {
                cAAccountName = in.readString();
                cAAccountNumber = in.readString();
                asOnDate = in.readString();
                String tempAccountId = in.readString();
                if (!Utility.isValueNullOrEmpty(tempAccountId)) {
                    accountId = new BigDecimal(tempAccountId);
                }
                String tempCurrentCashMktValue = in.readString();
                if (!Utility.isValueNullOrEmpty(tempCurrentCashMktValue)) {
                    currentCashMktValue = new BigDecimal(tempCurrentCashMktValue);
                }
                String tempInterestRateApy = in.readString();
                if (!Utility.isValueNullOrEmpty(tempInterestRateApy)) {
                    interestRateApy = new BigDecimal(tempInterestRateApy);
                }
                String tempTargetMaximum = in.readString();
                if (!Utility.isValueNullOrEmpty(tempTargetMaximum)) {
                    targetMaximum = new BigDecimal(tempTargetMaximum);
                }
                String tempTargetMinimum = in.readString();
                if (!Utility.isValueNullOrEmpty(tempTargetMinimum)) {
                    targetMinimum = new BigDecimal(tempTargetMinimum);
                }
                linkedFlag = in.readInt();
            } else {
                sblocAccountNumber = in.readString();
                asOfDate = in.readString();
                String tempCommitementAmount = in.readString();
                if (!Utility.isValueNullOrEmpty(tempCommitementAmount)) {
                    commitementAmount = new BigDecimal(tempCommitementAmount);
                }
                String tempUsedAmount = in.readString();
                if (!Utility.isValueNullOrEmpty(tempUsedAmount)) {
                    usedAmount = new BigDecimal(tempUsedAmount);
                }
                String tempInterestRate = in.readString();
                if (!Utility.isValueNullOrEmpty(tempInterestRate)) {
                    interestRate = new BigDecimal(tempInterestRate);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(accountName);
            dest.writeString(accountNumber);
            // The kind flag is written third so the reader knows which field set comes next. A CAA
            // entry then writes three strings, five decimal strings and linkedFlag; a SBLOC entry
            // writes two strings and three decimal strings.
            dest.writeInt(isCaa ? 1 : 0);
            if (isCaa()) {
                dest.writeString(cAAccountName);
                dest.writeString(cAAccountNumber);
                dest.writeString(asOnDate);
                // Each decimal is checked as text with Utility before its toString is written;
                // otherwise a null string is written so the number of slots stays the same.
                if (!Utility.isValueNullOrEmpty("" + accountId)) {
                    dest.writeString(accountId.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + currentCashMktValue)) {
                    dest.writeString(currentCashMktValue.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + interestRateApy)) {
                    dest.writeString(interestRateApy.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + targetMaximum)) {
                    dest.writeString(targetMaximum.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + targetMinimum)) {
                    dest.writeString(targetMinimum.toString());
                } else {
                    dest.writeString(null);
                }
                dest.writeInt(linkedFlag);
            } else {
                dest.writeString(sblocAccountNumber);
                dest.writeString(asOfDate);
                if (!Utility.isValueNullOrEmpty("" + commitementAmount)) {
                    dest.writeString(commitementAmount.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + usedAmount)) {
                    dest.writeString(usedAmount.toString());
                } else {
                    dest.writeString(null);
                }
                if (!Utility.isValueNullOrEmpty("" + interestRate)) {
                    dest.writeString(interestRate.toString());
                } else {
                    dest.writeString(null);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds objects through the Parcel constructor; newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator<CaaSblocModel> CREATOR = new Creator<CaaSblocModel>() {
        @Override
        public CaaSblocModel createFromParcel(Parcel in) {
            return new CaaSblocModel(in);
        }

        @Override
        public CaaSblocModel[] newArray(int size) {
            return new CaaSblocModel[size];
        }
    };

    @Override
    public int hashCode() {
        // Stays 0 when any field used below is null, because the NullPointerException is thrown
        // before the assignment and then caught.
        int hashCode = 0;
        try {
            if (isCaa()) {
                // Adds the hash codes of the fields for this kind; the int flag and the boolean
                // are hashed through their string forms, so isCaa adds "true".hashCode() or
                // "false".hashCode(). The sum does not depend on field order, and overflow simply
                // wraps around in Java. The targets are left out here, just as equals leaves them
                // out.
                hashCode = cAAccountNumber.hashCode() + cAAccountName.hashCode() + accountId.hashCode() + asOnDate.hashCode() + currentCashMktValue.hashCode() + interestRateApy.hashCode() + ("" + linkedFlag).hashCode() + ("" + isCaa).hashCode();
            } else {
                hashCode = accountNumber.hashCode() + accountName.hashCode() + sblocAccountNumber.hashCode() + asOfDate.hashCode() + commitementAmount.hashCode() + usedAmount.hashCode() + interestRate.hashCode() + ("" + isCaa).hashCode();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashCode;
    }

    /**
     * Equality compares the kind and the same fields that the hash uses for that kind.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CaaSblocModel)) {
            return false;
        }
        CaaSblocModel other = (CaaSblocModel) object;
        // Objects of different kinds are never equal, even when their shared names and numbers
        // match; Objects.equals below lets two null fields count as equal.
        if (isCaa != other.isCaa) {
            return false;
        }
        if (isCaa) {
            return Objects.equals(cAAccountNumber, other.cAAccountNumber) && Objects.equals(cAAccountName, other.cAAccountName) && Objects.equals(accountId, other.accountId) && Objects.equals(asOnDate, other.asOnDate) && Objects.equals(currentCashMktValue, other.currentCashMktValue) && Objects.equals(interestRateApy, other.interestRateApy) && linkedFlag == other.linkedFlag;
        }
        return Objects.equals(accountNumber, other.accountNumber) && Objects.equals(accountName, other.accountName) && Objects.equals(sblocAccountNumber, other.sblocAccountNumber) && Objects.equals(asOfDate, other.asOfDate) && Objects.equals(commitementAmount, other.commitementAmount) && Objects.equals(usedAmount, other.usedAmount) && Objects.equals(interestRate, other.interestRate);
    }

    /**
     * Puts CAA entries before SBLOC ones: a CAA left side gives "1".compareTo("0") = 1, negated to
     * -1. Entries of the same kind compare as 0, and because Collections.sort and List.sort are
     * stable, they keep their existing order.
     */
    public static Comparator<CaaSblocModel> compareCaaSbloc() {
        return new Comparator<CaaSblocModel>() {
            @Override
            public int compare(CaaSblocModel lhs, CaaSblocModel rhs) {
                int lhsValue = lhs.isCaa() ? 1 : 0;
                int rhsValue = rhs.isCaa() ? 1 : 0;
                return ("" + lhsValue).compareTo("" + rhsValue) * -1;
            }
        };
    }
}
