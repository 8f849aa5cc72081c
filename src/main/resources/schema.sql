-- The tables of the qsi database; loading this file again changes nothing.
create table if not exists KeyTable (
    userID varchar(64) not null,
    keyType integer not null,
    privModulus text,
    privExponent text,
    pubModulus text,
    pubExponent text,
    expiryDate timestamp,
    primary key (userID, keyType)
);

create table if not exists EncSecretKey (
    keyName varchar(64) primary key,
    encKey text not null
);

create table if not exists ClassKey (
    classId varchar(64) primary key,
    keyId varchar(64)
);

create table if not exists Merchant (
    merchantId varchar(64) primary key,
    siteId varchar(64) not null
);

-- Transactions paid by card; cardNumber is clear until QSIKeyUtil converts it.
create table if not exists ShoppingTransaction (
    transactionNo bigint primary key,
    cardType varchar(8) not null,
    cardNumber text
);

create table if not exists RecurringTransactionData (
    transactionNo bigint primary key,
    cardType varchar(8) not null,
    cardNumber text
);
