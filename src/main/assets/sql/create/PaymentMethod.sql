CREATE TABLE PaymentMethod (
    paymentMethodCd TEXT,
    paymentMethodName TEXT
);
